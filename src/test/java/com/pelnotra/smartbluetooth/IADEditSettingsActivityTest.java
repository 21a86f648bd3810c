/*
 * Checks that IADEditSettingsActivity loads the top-level activities from the asset database and
 * shows their names on each row's button.
 */
package com.pelnotra.smartbluetooth;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IADEditSettingsActivityTest {

	@Test
	public void listsTheTopLevelActivitiesFromTheAssetDatabase() {
		IADEditSettingsActivity activity = Robolectric.buildActivity(IADEditSettingsActivity.class).setup().get();
		assertEquals("Activities", ((TextView) activity.findViewById(R.id.editTextview)).getText().toString());
		ListView list = activity.findViewById(R.id.editList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Walking", ((State) list.getAdapter().getItem(0)).getName());
		// Measuring and laying out the ListView gives it a size so it creates child rows. Without
		// that, getChildAt returns null.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		Button name = list.getChildAt(1).findViewById(R.id.Activityname);
		assertEquals("Running", name.getText().toString());
	}
}
