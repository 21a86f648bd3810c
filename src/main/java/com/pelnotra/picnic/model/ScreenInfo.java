/*
 * Holds one screen's id, view id, title and icon resource as plain mutable values, set together in
 * the constructor and read or replaced one at a time through getters and setters.
 */
package com.pelnotra.picnic.model;

public class ScreenInfo {
	
	private int id;
	private int view_id;
	private String title;
	private int icon_resource;
	
	public ScreenInfo(int id,int view_id,String title,int icon_resource){
		
		this.id = id;
		this.view_id = view_id;
		this.title = title;
		this.icon_resource = icon_resource;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getView_id() {
		return view_id;
	}
	public void setView_id(int view_id) {
		this.view_id = view_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getIcon_resource() {
		return icon_resource;
	}
	public void setIcon_resource(int icon_resource) {
		this.icon_resource = icon_resource;
	}
}
