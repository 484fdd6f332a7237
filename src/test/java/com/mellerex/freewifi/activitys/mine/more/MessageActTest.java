/*
 * Follows the system messages for one logged-in account. OnlineNotifier fetches them and
 * MainActivity shows a MessageNoticeDialog with the first title and the unread count, plus the
 * unread dot. Reading from the notice opens MessageDetailAct, which marks that message read in
 * SysMessageCache. MessageAct then lists the messages newest first, each row marked if unread.
 * Deleting the remaining unread one hides the dot again.
 */
package com.mellerex.freewifi.activitys.mine.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.ScreenRuns;
import com.mellerex.freewifi.activitys.Accounts;
import com.mellerex.freewifi.activitys.MainActivity;
import com.mellerex.freewifi.database.SysMessageCache;
import com.mellerex.freewifi.util.MessageNoticeDialog;
import com.mellerex.freewifi.util.OnlineNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A12: messages fetched on going online, the notice and the unread dot, the detail, the list's select and delete. */
@RunWith(RobolectricTestRunner.class)
public class MessageActTest {

	@Test
	public void newMessagesAreNoticedReadListedAndDeleted() throws Exception {
		ScreenRuns.startBackend();
		final String account = Accounts.logIn("13700137000").account;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		// The unread dot in MainActivity, kept so its visibility can be polled across the whole
		// case.
		final View dot = main.findViewById(R.id.img_msg_notice);

		// going online fetches the messages for everyone: the notice shows the first and the number unread
		new OnlineNotifier().notifyOnline();
		// The dialog and the dot appear on separate asynchronous steps, so both are awaited
		// together.
		ScreenRuns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageNoticeDialog
				&& dot.getVisibility() == View.VISIBLE);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("您有2条未读消息", text(notice.findViewById(R.id.tv_msg_number)));
		assertEquals("Welcome", text(notice.findViewById(R.id.tv_msg_title)));
		assertEquals(2, SysMessageCache.getInstance().countUnread(account));

		// reading it opens the detail, which marks it read
		notice.findViewById(R.id.btn_read).performClick();
		Intent detailIntent = shadowOf(main).getNextStartedActivity();
		MessageDetailAct detail = Robolectric.buildActivity(MessageDetailAct.class, detailIntent).setup().get();
		assertEquals("Welcome", text(detail.findViewById(R.id.tv_title)));
		// Setting up the detail screen alone drops the unread count from 2 to 1.
		assertEquals(1, SysMessageCache.getInstance().countUnread(account));

		// the list, newest first, marks the unread one; select it and delete it
		MessageAct list = Robolectric.buildActivity(MessageAct.class).setup().get();
		assertEquals(2, list.messages.size());
		assertEquals("Maintenance", list.messages.get(0).title);
		// Only the unread Maintenance row is marked; the read Welcome row keeps its space but
		// hides the mark.
		assertEquals(View.VISIBLE, unreadMark(list, 0));
		assertEquals(View.INVISIBLE, unreadMark(list, 1));
		list.findViewById(R.id.tv_edit).performClick();
		// Position 1 selects the unread Maintenance message, as the remaining cached message below
		// shows.
		list.messageListView.performItemClick(null, 1, 0);
		list.findViewById(R.id.btn_del).performClick();
		assertEquals(1, list.messages.size());
		assertEquals("Welcome", SysMessageCache.getInstance().queryMessages(account).get(0).title);
		// With the only unread message gone, the dot is hidden, and this happens asynchronously.
		ScreenRuns.waitFor(() -> dot.getVisibility() == View.GONE);
		controller.pause().stop().destroy();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static int unreadMark(MessageAct list, int index) {
		// A null convertView makes the adapter build a fresh row, so the mark reflects the data,
		// not an earlier row.
		return list.messageAdapter.getView(index, null, list.messageListView).findViewById(R.id.img_msg_notice)
				.getVisibility();
	}
}
