/*
 * Exercises BaseScreen's helpers: the five dialog forms, toast, alert and launchScreen, a
 * ScreenInfo that supplies layout and title, HTTP get and post against a local HttpServer,
 * CollectionView's list, grid and spinner forms, and asset database setup. Before each test,
 * singletons are reset and a fresh Host is built. In the dialog test, every callback is appended
 * to one shared list, and a single assertion checks the whole sequence at the end.
 */
package com.pelnotra.picnic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnotra.Played;
import com.pelnotra.picnic.db.DataRecord;
import com.pelnotra.picnic.db.DatabaseManager;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {

	/** A library user's screen. */
	public static class Host extends BaseScreen {
	}

	/** A library user's screen that names its own layout and title. */
	public static class Titled extends BaseScreen {
		@Override
		protected com.pelnotra.picnic.model.ScreenInfo getScreenInfo() {
			// Only the layout and the title are checked here. The layout is confirmed through a
			// view it contains, and the title through the action bar.
			return new com.pelnotra.picnic.model.ScreenInfo(1, com.pelnotra.picnic.components.R.layout.dropbox_list, "Files", 0);
		}
	}

	private Host screen;
	/**
	 * Holds Integers for button or item indexes and Strings for other events, so one ordered list
	 * can record every dialog callback.
	 */
	private final List<Object> heard = new ArrayList<Object>();

	private final DialogInterface.OnClickListener record = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			heard.add(which);
		}
	};

	@Before
	public void open() {
		Played.freshSingletons();
		screen = Robolectric.buildActivity(Host.class).setup().get();
	}

	/**
	 * Always returns the newest dialog, so each dialog's checks must run before the next dialog is
	 * shown.
	 */
	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void eachDialogFormShowsItsContentAndReportsClicks() {
		BaseScreen.dialog((android.graphics.drawable.Drawable) null, "Info", "Nothing selected", record);
		assertEquals("Info", shadowOf(latest()).getTitle().toString());
		assertEquals("Nothing selected", shadowOf(latest()).getMessage().toString());
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles after a button click so the dialog's click handling finishes before the next
		// dialog appears.
		Played.idle();

		BaseScreen.dialog("c", new String[] { "a", "b" }, "Array", record);
		assertEquals(2, latest().getListView().getAdapter().getCount());
		shadowOf(latest()).clickOnItem(1);

		// This list form takes three listeners, and the negative button's click adds
		// BUTTON_NEGATIVE to heard.
		BaseScreen.dialog("c", new ArrayList<String>(Arrays.asList("x", "y", "z")), "List", record, record, record);
		assertEquals("z", latest().getListView().getAdapter().getItem(2));
		latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Played.idle();

		BaseScreen.dialog("c", new ArrayList<String>(Arrays.asList("m", "n")), "Multi", new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				heard.add("checked " + which);
			}
		}, record, record);
		// Clicking index 0 goes to the multi-choice listener, which adds "checked 0" rather than
		// an index.
		shadowOf(latest()).clickOnItem(0);

		BaseScreen.dialog("Name the session", "name", "Text", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reads the typed text back through getDialogEditTextValue, so heard ends with
				// whatever was set on the CustomDialog's EditText.
				heard.add(BaseScreen.getDialogEditTextValue(dialog));
			}
		});
		((CustomDialog) latest()).getEditText().setText("Morning run");
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Played.idle();

		// Expected order: the first dialog's positive button, item 1 of the array form, the list
		// form's negative button, the multi-choice pick, then the typed text.
		assertEquals(Arrays.<Object>asList(DialogInterface.BUTTON_POSITIVE, 1, DialogInterface.BUTTON_NEGATIVE, "checked 0", "Morning run"), heard);
	}

	@Test
	public void toastAlertAndLaunchScreenWithAnExtra() {
		screen.toast("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		screen.alert("Heads up", "Low battery");
		assertEquals("Low battery", shadowOf(latest()).getMessage().toString());
		screen.launchScreen(Host.class, "level", 3);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(Host.class.getName(), started.getComponent().getClassName());
		assertEquals(3, started.getIntExtra("level", 0));
	}

	@Test
	public void aScreenInfoGivesTheLayoutAndTitleShown() {
		Titled titled = Robolectric.buildActivity(Titled.class).setup().get();
		assertTrue(titled.findViewById(com.pelnotra.picnic.components.R.id.dropboxList) != null);
		assertEquals("Files", titled.getActionBar().getTitle().toString());
	}

	@Test
	public void getAndEachPostSendTheirOwnBodyAndTheAnswerReachesTheListener() throws Exception {
		// Port 0 lets the system choose a free port. The handler echoes the method and the body,
		// as plain text on /text and otherwise as JSON with an echo field, so each listener type
		// can read its answer.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			String echo = exchange.getRequestMethod() + " " + body.toString("UTF-8");
			boolean text = exchange.getRequestURI().getPath().equals("/text");
			byte[] answer = (text ? echo : "{\"echo\":" + JSONObject.quote(echo) + "}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		final List<String> answers = new ArrayList<String>();
		RestListenerJson json = result -> answers.add(result.optString("echo"));
		RestListenerRaw raw = result -> answers.add(result);
		// Opening and then closing a socket yields a port with nothing listening, so the get sent
		// to it fails. The next wait is for a fourth answer, which shows that the failed request
		// adds none.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		try {
			// The NameValuePair list is sent as a form-encoded body, so "50 Hz" arrives as
			// rate=50+Hz.
			BaseScreen.post(url + "text", Arrays.<NameValuePair>asList(new BasicNameValuePair("rate", "50 Hz")), raw);
			Played.until(() -> answers.size() == 1);
			// The value comes before the field name, so ("72", "bpm") is sent as bpm=72.
			BaseScreen.post(url, "72", "bpm", json);
			Played.until(() -> answers.size() == 2);
			BaseScreen.post(url, "{\"bpm\":72}", json);
			Played.until(() -> answers.size() == 3);
			BaseScreen.get("http://127.0.0.1:" + closed.getLocalPort() + "/", json);
			BaseScreen.get(url, json);
			Played.until(() -> answers.size() == 4);
			// Two requests are issued before waiting, and both must reach their listeners, with
			// the post's answer expected first.
			BaseScreen.post(url + "text", "{\"a\":1}", raw);
			BaseScreen.get(url, json);
			Played.until(() -> answers.size() == 6);
		} finally {
			server.stop(0);
		}
		// A GET has an empty body, so its echo is the method followed by a trailing space.
		assertEquals(Arrays.asList("POST rate=50+Hz", "POST bpm=72", "POST {\"bpm\":72}", "GET ", "POST {\"a\":1}", "GET "), answers);
	}

	@Test
	public void aCollectionViewShowsTitlesAsAListAGridOrASpinnerAndReportsPicks() {
		final List<Integer> picks = new ArrayList<Integer>();
		CollectionView.CollectionViewDelegate delegate = (parent, view, position, id) -> picks.add(position);
		CollectionView lists = new CollectionView(screen, null);
		lists.initializeListView(new String[] { "Walk", "Run" }, new String[] { "slow", "fast" }, delegate);
		ListView list = lists.findViewById(com.pelnotra.picnic.components.R.id.collection_list);
		// Each list row shows the title in text1 and the subtitle in text2. Position 1 therefore
		// carries "fast".
		assertEquals("fast", ((TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text2)).getText().toString());
		shadowOf(list).performItemClick(1);
		// Calling initializeGridView on the same view adds a grid as the last child, which is why
		// the check reads getChildAt(childCount - 1).
		lists.initializeGridView(new String[] { "A", "B" }, delegate);
		assertEquals(2, ((GridView) lists.getChildAt(lists.getChildCount() - 1)).getAdapter().getCount());

		CollectionView grids = new CollectionView(screen, null);
		grids.initializeGridView(new String[] { "A", "B", "C" }, delegate);
		GridView grid = grids.findViewById(com.pelnotra.picnic.components.R.id.collection_list);
		assertEquals("C", grid.getAdapter().getItem(2));
		grid.performItemClick(null, 2, 2);

		CollectionView spinners = new CollectionView(screen, null);
		spinners.initializeSpinner(new String[] { "1 Hz", "5 Hz" }, delegate);
		Spinner spinner = spinners.findViewById(com.pelnotra.picnic.components.R.id.collection_list);
		// The spinner is attached to the screen before its selection is set. The checks read only
		// the first two picks and the last one, so any extra selection reports in between are
		// tolerated.
		screen.setContentView(spinners);
		spinner.setSelection(1);
		Played.idle();
		// 1 comes from the list click and 2 from the grid click. The last pick, 1, comes from the
		// spinner.
		assertEquals(Arrays.asList(1, 2), picks.subList(0, 2));
		assertEquals(1, (int) picks.get(picks.size() - 1));
	}

	@Test
	public void initializeDBCopiesTheAssetDatabaseOnceAndOpensIt() throws Exception {
		// The first call copies the asset database and opens it, and the query returns its four
		// names.
		DatabaseManager db = BaseScreen.InitializeDB(screen, "iad_db");
		assertEquals(Arrays.asList("Walking", "Running", "Slow walk", "Sprint"), BaseScreen.getarrayListfromDataRecord(db.executeQuery("SELECT name FROM ACTIVITY"), "name"));
		DataRecord cycling = new DataRecord();
		cycling.put("name", "Cycling");
		db.addRecord("ACTIVITY", null, cycling);
		// The second call must not copy the asset again, or the added Cycling row would be lost: 4
		// + 1 = 5 rows.
		db = BaseScreen.InitializeDB(screen, "iad_db");
		assertEquals(5, db.executeQuery("SELECT name FROM ACTIVITY").size());
		assertTrue(BaseScreen.isDatabaseExist("iad_db", screen));
		assertFalse(BaseScreen.isDatabaseExist("missing_db", screen));
		// isFirstTime answers true only on the first call and false afterwards, so the call itself
		// records that it has been asked.
		assertTrue(screen.isFirstTime());
		assertFalse(screen.isFirstTime());
		assertEquals("1.0", BaseScreen.getVersion(screen));
	}
}
