/*
 * Holds a node of a two-level list: its id, display name, parent id and level, where level 1 means
 * no parent. getNames turns a list of nodes into an array of their names.
 */
package com.pelnotra.smartbluetooth;

import java.util.ArrayList;

public class State{
	 int id = 0;
	 int level = 0;
     String name = "";
     int parent = 0;
     
     public State(int id,int level, String name, int parent){
    	 this.id = id;
    	 this.level = level;
     	this.name = name;
     	this.parent = parent;
     }
     public State(int id,String name) {
    	 this.id = id;
     	this.name = name;
         // parent is still at its default 0 here, so this constructor always sets level 1.
         if (this.parent == 0) level = 1;
         else level = 2;         
     }
     public State(int id,String name, int parent) {
         this.name = name;
         this.parent = parent;
         this.id = id;
         // A parent of 0 gives level 1, and any other parent, such as 5, gives level 2.
         if (this.parent == 0) level = 1;
         else level = 2;           
     }
    
     public int getId() {
                return id;
         }

     public void setId(int id) {
                this.id = id;
         }

     public int getLevel() {
                return level;
         }

     public void setLevel(int level) {
                this.level = level;
         }
     
     public String getName() {
        return name;
 }

	 public void setName(String name) {
	        this.name = name;
	 }
	 
	 public int getParent() {
		 	return parent;
	 }
	 
	 public void setParent(int parent) {
		 this.parent = parent;
	 }
	 
	 /**
	  * Names come out in list order; an empty list gives an empty array.
	  */
	 public static String[] getNames(ArrayList<State> states){
			final String[] result = new String[states.size()];
			 int i = 0;
             for (State state: states){
            	 result[i++] = state.getName();
             }
             
			return result;
	 }

}
