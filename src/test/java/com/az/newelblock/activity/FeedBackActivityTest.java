/*
 * Checks the feedback screen's submit button against the StandInServer in three cases: a signed
 * request that the server keeps, a refusal when the clocks differ, and a local refusal of empty
 * fields. setUp fetches the shared server, builds the activity and then stores the user's phone
 * number, which the first test expects back as the userid field.
 */
package com.az.newelblock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.az.newelblock.R;
import com.az.newelblock.StandIn;
import com.az.newelblock.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
	private StandInServer server;
	private FeedBackActivity activity;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		PreferenceUtil.getInstance(activity).setUserTel("13800138000");
	}

	@Test
	public void feedbackIsSentSignedAndTheFieldsAreCleared() throws Exception {
		EditText title = activity.findViewById(R.id.edt_title_feedback);
		EditText content = activity.findViewById(R.id.edt_content_feedback);
		title.setText("车锁坏了");
		// The & and = in the content test the request's encoding, because the server's stored
		// content must equal this text exactly.
		content.setText("编号 ELB000004 的车锁打不开&车铃=坏");
		int before = server.feedback.size();
		activity.findViewById(R.id.tv_feedback_commint).performClick();

		StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals("", title.getText().toString());
		assertEquals("", content.getText().toString());
		Map<String, String> kept = server.feedback.get(before);
		assertEquals("13800138000", kept.get("userid"));
		assertEquals("车锁坏了", kept.get("title"));
		assertEquals("编号 ELB000004 的车锁打不开&车铃=坏", kept.get("content"));
	}

	@Test
	public void aPhoneClockOffByMoreThanTheWindowGetsTheSignErrorAndKeepsTheFields() throws Exception {
		EditText title = activity.findViewById(R.id.edt_title_feedback);
		title.setText("标题");
		((EditText) activity.findViewById(R.id.edt_content_feedback)).setText("内容");
		int before = server.feedback.size();
		// Moving the server's clock an hour away puts the request's signing time outside the
		// server's accepted window. The finally block resets the offset so that later tests
		// sharing the server are not refused.
		server.clockOffsetSeconds = 3600;
		try {
			activity.findViewById(R.id.tv_feedback_commint).performClick();
			StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			server.clockOffsetSeconds = 0;
		}
		assertEquals("签名错误请检查手机是否为当前时间并重试！", ShadowToast.getTextOfLatestToast());
		assertEquals("标题", title.getText().toString());
		// A refused request leaves nothing on the server and keeps the typed fields in place.
		assertEquals(before, server.feedback.size());
	}

	@Test
	public void emptyTitleOrContentIsRefusedWithoutARequest() throws Exception {
		((EditText) activity.findViewById(R.id.edt_title_feedback)).setText("标题");
		int before = server.feedback.size();
		// No wait is needed here, because the refusal toast is shown synchronously on the click
		// and no request is sent.
		activity.findViewById(R.id.tv_feedback_commint).performClick();

		assertEquals("标题或反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.feedback.size() == before);
	}
}
