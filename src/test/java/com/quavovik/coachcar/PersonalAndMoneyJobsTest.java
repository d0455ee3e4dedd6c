/*
 * Drives the coach app's personal centre and its money screens end to end under Robolectric
 * against a local backend started from a JSON seed. Most tests log in, open the mine tab, click a
 * row and follow the started activity with next, then assert on view texts and toasts. Private
 * helpers wrap the repeated gestures: pulling a refresh view, swiping rows, answering image pick
 * and crop intents, and waiting for SMS codes. reseed restarts the backend from an edited copy of
 * the seed and points the app at it through the coachcar.server system property. fromMine keeps
 * the personal centre's view in the mine field, so later steps of the same test can drag it again.
 */
package com.quavovik.coachcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavovik.coachcar.activity.AboutUsActivity;
import com.quavovik.coachcar.activity.AddBankCardActivity;
import com.quavovik.coachcar.activity.BankListActivity;
import com.quavovik.coachcar.activity.ChangePhoneActivity;
import com.quavovik.coachcar.activity.ChangePhoneActivity2;
import com.quavovik.coachcar.activity.ChangeSexActivity;
import com.quavovik.coachcar.activity.LogInActivity;
import com.quavovik.coachcar.activity.MainActivity3;
import com.quavovik.coachcar.activity.MoreActicity;
import com.quavovik.coachcar.activity.MoreActicity1;
import com.quavovik.coachcar.activity.MyBalanceActivity;
import com.quavovik.coachcar.activity.MyBankCardActivity;
import com.quavovik.coachcar.activity.MyCommentActivity;
import com.quavovik.coachcar.activity.PersonalInfoActivity;
import com.quavovik.coachcar.activity.PickCashActivity;
import com.quavovik.coachcar.activity.PickRecordActivity;
import com.quavovik.coachcar.activity.SayingActivity;
import com.quavovik.coachcar.activity.ServiceConceptActivity;
import com.quavovik.coachcar.activity.ShareActivity;
import com.quavovik.coachcar.activity.UseProtolActivity;
import com.quavovik.coachcar.fragment.MyPersonalFragment;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.pager.PersonalPager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class PersonalAndMoneyJobsTest extends AppTest {

	/** Opens the mine tab and gives the personal centre's view as soon as it is there. */
	private View mineView(MainActivity3 main) {
		// Switching tabs lets the fragment manager create MyPersonalFragment; its view can still
		// be null for a while, so the loop below polls until a non-null view turns up.
		click(main, R.id.rb_mine);
		// A one-slot array, because the lambda may only capture effectively final locals and must
		// still hand the view back.
		View[] v = new View[1];
		waitFor(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f instanceof MyPersonalFragment) v[0] = f.getView();
			}
			return v[0] != null;
		});
		return v[0];
	}

	/** Opens the mine tab and waits for the personal centre to show the coach. */
	private View mine(MainActivity3 main) {
		View v = mineView(main);
		// The name text stays empty until the coach's data has arrived, so a non-empty name marks
		// the end of the first load.
		waitFor(() -> text(v, R.id.name).length() > 0);
		return v;
	}

	/** Pulls the refresh view in root down (dy > 0) or up, waits for its header or footer to read ended and to go back. */
	private void pull(View root, int dy, String ended) {
		ViewGroup refresh = (ViewGroup) root.findViewById(R.id.refresh_view);
		drag(refresh, 0, dy);
		// The child is chosen by direction: a positive dy such as 600 reads child 1 (the header
		// text), a negative one such as -600 reads child 2 (the footer text).
		TextView end = (TextView) refresh.getChildAt(dy > 0 ? 1 : 2);
		waitFor(() -> ended.equals(end.getText().toString()));
		// Waiting for child 0 to be back at top 0 makes the next gesture start from a settled view
		// rather than mid-animation.
		waitFor(() -> refresh.getChildAt(0).getTop() == 0);
	}

	/** The personal centre's pager, shown in a screen of its own, after its first load has ended. */
	private View personalPager() {
		// A bare Activity hosts the pager alone, so its load runs without MainActivity3 or its
		// fragments.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PersonalPager p = new PersonalPager(a);
		a.setContentView(p.getRootView());
		p.initData();
		// A height above zero shows the root has been laid out, which the later drag needs because
		// it starts from the view's middle.
		waitFor(() -> p.getRootView().getHeight() > 0);
		threadsEndCleanly();
		return p.getRootView();
	}

	/**
	 * Set only by fromMine; a test reads it after fromMine has run, as the avatar test does when
	 * it pulls the centre down again.
	 */
	private View mine;

	/** Logs in, clicks a row of the personal centre (kept in mine) and opens the screen it starts. */
	private <T extends Activity> T fromMine(int row, Class<T> c) {
		MainActivity3 main = logIn();
		mine = mine(main);
		mine.findViewById(row).performClick();
		// next is expected to yield the activity of type c that the click started, failing
		// otherwise.
		return next(main, c);
	}

	private PersonalInfoActivity personalInfo() {
		PersonalInfoActivity info = fromMine(R.id.rl_1, PersonalInfoActivity.class);
		// The info screen loads the coach separately, so its name must be non-empty before fields
		// are compared.
		waitFor(() -> text(info, R.id.name).length() > 0);
		return info;
	}

	/** Taps the row of a list as the user would. */
	private void tapRow(Activity a, int list, int pos) {
		// Waits until the list holds more than pos rows; for pos 1 at least two rows must be
		// there.
		waitFor(() -> rows(a, list) > pos);
		ListView lv = (ListView) a.findViewById(list);
		// The row view comes fresh from the adapter rather than from the list's children, so a row
		// that is not yet laid out can still be clicked; pos also serves as the item id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** Drags on the view by (dx, dy) pixels (down > 0, up < 0) from its middle and lets go. */
	private static void drag(View v, int dx, int dy) {
		// Starts at the centre: on a 480 by 800 view the drag begins at (240, 400) and moves by
		// (dx, dy).
		drag(v, v.getWidth() / 2, v.getHeight() / 2, dx, dy);
	}

	@Test
	public void personalCentreShowsTheCoachAndReloadsOnPullDown() {
		View v = mine(logIn());
		// These values mirror the seed the backend was started from; changing the seed means
		// changing them too.
		assertEquals("王建国", text(v, R.id.name));
		assertEquals("已服务5次", text(v, R.id.num));
		assertEquals("耐心细致，安全第一", text(v, R.id.idea));
		assertEquals(4.5f, ((RatingBar) v.findViewById(R.id.rb_comment)).getRating(), 0);
		assertEquals("630.00元", text(v, R.id.balance));
		assertEquals("2张", text(v, R.id.coupon_num));
		assertEquals("13单", text(v, R.id.order_num));
		// another device changes the idea; a pull down shows it
		HashMap<String, Object> idea = new HashMap<>();
		idea.put("idea", "新理念");
		// Posts the edit with the logged-in token straight through ConnectNetUtils, leaving the
		// screen unaware of it until it reloads.
		ConnectNetUtils.postData("http://x/coach.php/Coach/editInfo", idea, prefs().getString("TOKEN", null));
		// 600 pixels down is taken as enough to pass the refresh threshold.
		drag(v.findViewById(R.id.refresh_view), 0, 600);
		waitFor(() -> "新理念".equals(text(v, R.id.idea)));
	}

	@Test
	public void personalCentreEndsItsLoadsWithoutATokenOrAReply() {
		MainActivity3 main = logIn();
		// The token is removed after logging in but before the tab opens, so the fragment's load
		// finds no token.
		prefs().edit().remove("TOKEN").commit();
		View v = mineView(main);
		waitForToast("请登录...");
		// The loading dialog must be closed before pulling, so the pull is not hidden behind it.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		pull(v, 600, "刷新失败");
		// The standalone pager takes the same no-token path as the fragment.
		pull(personalPager(), 600, "刷新失败");
		threadsEndCleanly();
		// logged in, and the backend does not answer
		MainActivity3 again = logIn();
		// Points the app at local port 1, where the test expects no answer, so requests fail
		// instead of reaching the seeded backend.
		System.setProperty("coachcar.server", "http://127.0.0.1:1");
		View w = mineView(again);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		pull(w, 600, "刷新失败");
		pull(personalPager(), 600, "刷新失败");
	}

	/** Answers the crop request with a 320x320 picture, waits for the upload and the edit; gives what was cropped. */
	private Uri cropAndUpload(PersonalInfoActivity info) {
		// The app follows its picked or captured image with a crop request, taken here from the
		// activity's queue of started-for-result intents.
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// Cleared so that waitForToast sees only the toast that follows this upload.
		ShadowToast.reset();
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		waitForToast("修改成功");
		// The crop's data URI tells which image the app asked to crop: the gallery pick or the
		// file written by the camera.
		return crop.intent.getData();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromTheGalleryOrTheCameraIsCroppedUploadedAndShown() {
		PersonalInfoActivity info = personalInfo();
		click(info, R.id.info_rl1);
		ShadowDialog.getLatestDialog().findViewById(R.id.from_local).performClick();
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/1");
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		// The crop must target the exact URI returned by the gallery pick.
		assertEquals(picture, cropAndUpload(info));

		click(info, R.id.info_rl1);
		ShadowDialog.getLatestDialog().findViewById(R.id.from_camera).performClick();
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera reply carries no data; the app has to find the photo in the file it named
		// before starting the camera.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// the photo the camera wrote into the file the app named on the storage
		assertEquals(Environment.getExternalStorageDirectory(), new File(cropAndUpload(info).getPath()).getParentFile());

		// the server keeps the upload as the avatar: the personal centre, pulled down, fetches and shows it
		drag(mine.findViewById(R.id.refresh_view), 0, 600);
		ImageView avatar = (ImageView) mine.findViewById(R.id.avatar);
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap() != null);
		// 320 matches the bitmap given as the crop result, tying the shown avatar to this upload.
		assertEquals(320, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void sexIsChangedAndShown() {
		PersonalInfoActivity info = personalInfo();
		assertEquals("男", text(info, R.id.tv_sex));
		click(info, R.id.info_rl3);
		// The sex screen is opened for a result; returnResult passes its result back to info,
		// which updates tv_sex.
		ChangeSexActivity sex = next(info, ChangeSexActivity.class);
		click(sex, R.id.rl_woman);
		returnResult(info, sex);
		assertEquals("女", text(info, R.id.tv_sex));
		waitForToast("修改成功");
	}

	/** Waits for the SMS code the stand-in sent to the mobile, and for the app to have its reply. */
	private String code(String mobile) {
		// lastCode stays null until the app has asked the backend for a code for this mobile
		// number.
		waitFor(() -> server.lastCode(mobile) != null);
		// A further 500 ms lets the app receive the send reply before the code is typed; without
		// it the next step can race the reply.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		return server.lastCode(mobile);
	}

	@Test
	public void phoneIsChangedInTwoStepsThenTheCoachLogsInWithTheNewOne() {
		PersonalInfoActivity info = personalInfo();
		assertEquals("13800000000", text(info, R.id.tv_phone));
		click(info, R.id.info_rl4);
		ChangePhoneActivity step1 = next(info, ChangePhoneActivity.class);
		click(step1, R.id.tv_next);
		// Pressing next before any code was requested must be refused immediately.
		assertEquals("请检查验证码...", ShadowToast.getTextOfLatestToast());
		click(step1, R.id.bt_getnum);
		String code = code("13800000000");
		// Chooses a code that cannot match: if the real code is 0000 the test types 1111,
		// otherwise 0000.
		type(step1, R.id.et_confirm_num, code.equals("0000") ? "1111" : "0000");
		click(step1, R.id.tv_next);
		waitForToast("请获取验证码");
		type(step1, R.id.et_confirm_num, code);
		click(step1, R.id.tv_next);
		ChangePhoneActivity2 step2 = next(step1, ChangePhoneActivity2.class);
		// Ten digits, one short of the eleven in the valid number below, so the app rejects it
		// before sending.
		type(step2, R.id.new_phone, "1390000000");
		click(step2, R.id.bt_getnum);
		assertEquals("手机号码有误，请检查后重新输入", ShadowToast.getTextOfLatestToast());
		type(step2, R.id.new_phone, "13900000000");
		click(step2, R.id.bt_getnum);
		type(step2, R.id.et_confirm_num, code("13900000000"));
		click(step2, R.id.tv_confirm);
		// A successful change leads to the log-in screen, where only the new number is then used.
		LogInActivity login = next(step2, LogInActivity.class);
		assertEquals("修改手机号码成功", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_register_num, "13900000000");
		// The confirm field takes a fixed 123456 here instead of an SMS code; the test relies on
		// the backend accepting it for log-in.
		type(login, R.id.et_confirm_num, "123456");
		click(login, R.id.log_in);
		next(login, MainActivity3.class);
	}

	@Test
	public void serviceIdeaIsCheckedSavedAndShown() {
		PersonalInfoActivity info = personalInfo();
		click(info, R.id.info_rl5);
		ServiceConceptActivity idea = next(info, ServiceConceptActivity.class);
		assertEquals("耐心细致，安全第一", text(idea, R.id.et_concept));
		// An empty idea must be caught locally before anything is saved.
		type(idea, R.id.et_concept, "");
		click(idea, R.id.tv_confirm);
		assertEquals("请输入您的服务理念", ShadowToast.getTextOfLatestToast());
		type(idea, R.id.et_concept, "安全第一");
		click(idea, R.id.tv_confirm);
		returnResult(info, idea);
		assertEquals("安全第一", text(info, R.id.idea));
		waitForToast("修改成功");
	}

	/** Restarts the backend stand-in with the seed plus n more commented orders of the coach. */
	private void moreComments(int n) throws Exception {
		reseed(json -> {
			JsonArray orders = json.getAsJsonArray("orders");
			for (int i = 0; i < n; i++) {
				// Order index 8 of the seed is the template copied; each copy gets a fresh oid
				// starting at 100, so n = 10 gives oids 100 to 109.
				JsonObject o = orders.get(8).getAsJsonObject().deepCopy();
				o.addProperty("oid", 100 + i);
				orders.add(o);
			}
		});
	}

	/** Restarts the backend stand-in with the seed as change leaves it. */
	private void reseed(Consumer<JsonObject> change) throws Exception {
		// The path is relative to the working directory the tests run in.
		Path seed = Paths.get("stubs/backend/seed.json");
		JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
		change.accept(json);
		// The edited seed goes into a temporary file so the checked-in seed stays untouched for
		// other tests.
		Path more = Files.createTempFile("seed", ".json");
		Files.write(more, json.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		// Port 0 is passed; the port actually used is read back from server.port() below.
		server = BackendServer.start(0, more.toString());
		// The property must be set after the restart, since the new port is known only then.
		System.setProperty("coachcar.server", "http://127.0.0.1:" + server.port());
	}

	@Test
	public void commentsShowTheGradeAndLoadMoreOnPullUp() throws Exception {
		// With ten extra commented orders the count reads 13, so the seed itself supplies three
		// commented orders.
		moreComments(10);
		MyCommentActivity c = fromMine(R.id.rl_2, MyCommentActivity.class);
		assertEquals("总共收到13个评价", text(c, R.id.comment_count));
		assertEquals(5f, ((RatingBar) c.findViewById(R.id.rb_comment)).getRating(), 0);
		// The first page shows 10 of the 13 comments; the pull-up below should load the other 3.
		waitFor(() -> rows(c, R.id.lv_comments) == 10);
		ListView lv = (ListView) c.findViewById(R.id.lv_comments);
		lv.setSelection(9);
		// The list must reach its last row before the pull-up, presumably the point where the view
		// lets a load-more start.
		waitFor(() -> lv.getLastVisiblePosition() == 9);
		drag(c.findViewById(R.id.refresh_view), 0, -600);
		waitFor(() -> rows(c, R.id.lv_comments) == 13);
		// the title reads whole below the status bar's strip
		int[] at = new int[2];
		c.findViewById(R.id.tv_back).getLocationInWindow(at);
		// The status bar height is looked up from the platform's own dimen resource by name, and
		// the title's top must lie at or below it.
		assertTrue(at[1] >= c.getResources().getDimensionPixelSize(c.getResources().getIdentifier("status_bar_height", "dimen", "android")));
	}

	@Test
	public void balanceAndRecordsShowAndAWithdrawalToAChosenCardLowersTheBalance() {
		MyBalanceActivity b = fromMine(R.id.rl_5, MyBalanceActivity.class);
		// Waits for the balance to load before reading the other fields, which arrive with it.
		waitFor(() -> text(b, R.id.balance).equals("630.00元"));
		assertEquals("1个等待付款", text(b, R.id.has_extract));
		assertEquals("930元", text(b, R.id.income));
		assertEquals("2次", text(b, R.id.num));
		click(b, R.id.tv_pick);
		PickCashActivity pick = next(b, PickCashActivity.class);
		assertEquals("630.00元", text(pick, R.id.show_money));
		click(pick, R.id.tv_confirm);
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		type(pick, R.id.pickprice, "631");
		click(pick, R.id.tv_confirm);
		// A positive amount with no card is refused locally before the balance is checked.
		assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
		click(pick, R.id.rl_choose_bank);
		MyBankCardActivity cards = next(pick, MyBankCardActivity.class);
		tapRow(cards, R.id.bankcard_list, 0);
		returnResult(pick, cards);
		assertEquals("中国工商银行", text(pick, R.id.card_subject));
		click(pick, R.id.tv_confirm);
		// 631 exceeds the balance of 630.00 by one, and the refusal arrives as a toast that has to
		// be waited for.
		waitForToast("余额不足");
		type(pick, R.id.pickprice, "630");
		click(pick, R.id.tv_confirm);
		waitForToast("提现申请已提交");
		// After submitting, the withdrawal screen finishes itself, which backTo relies on.
		assertTrue(pick.isFinishing());
		// back on the balance screen: less money, nothing left to withdraw, and the record is listed
		backTo(b);
		// Withdrawing the whole 630 leaves 0.00, and the pending count goes from 1 to 2.
		waitFor(() -> text(b, R.id.balance).equals("0.00元"));
		assertEquals("2个等待付款", text(b, R.id.has_extract));
		click(b, R.id.tv_pick);
		// With a zero balance the withdrawal screen is refused from the balance screen itself.
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		click(b, R.id.rl1);
		PickRecordActivity r = next(b, PickRecordActivity.class);
		// Three records: two from the seed and the new one, listed first with its 630 amount.
		waitFor(() -> rows(r, R.id.lv_pick_record) == 3);
		ListView lv = (ListView) r.findViewById(R.id.lv_pick_record);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("取现金额:¥630元", text(row, R.id.money));
		assertEquals("等待付款", text(row, R.id.state));
		assertEquals("已付款", text(lv.getAdapter().getView(2, null, lv), R.id.state));
	}

	@Test
	public void bankCardsAreAddedWithABankFromTheListAndDeletedBySwipe() {
		MyBalanceActivity b = fromMine(R.id.rl_5, MyBalanceActivity.class);
		click(b, R.id.rl2);
		MyBankCardActivity cards = next(b, MyBankCardActivity.class);
		// The seed holds one card, which stays in the list after the new card is added and
		// deleted.
		waitFor(() -> rows(cards, R.id.bankcard_list) == 1);
		click(cards, R.id.tv_add_bank);
		AddBankCardActivity add = next(cards, AddBankCardActivity.class);
		click(add, R.id.tv_submit);
		assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
		click(add, R.id.tv_bank);
		BankListActivity banks = next(add, BankListActivity.class);
		tapRow(banks, R.id.bank_list, 1);
		returnResult(add, banks);
		assertEquals("中国建设银行", text(add, R.id.tv_bank));
		click(add, R.id.tv_submit);
		assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_card, "6227001234567890");
		click(add, R.id.tv_submit);
		// Submitting with bank and card number set returns to the card list, which must then hold
		// two rows.
		returnResult(cards, add);
		waitFor(() -> rows(cards, R.id.bankcard_list) == 2);
		// swipe the new card's row left and tap its delete button
		ListView lv = (ListView) cards.findViewById(R.id.bankcard_list);
		// The new card is listed first, so the first child is its row.
		ViewGroup row = (ViewGroup) lv.getChildAt(0);
		assertEquals("6227001234567890", text(row, R.id.card_num));
		// Drags 400 pixels left across the middle of the first row; a scrollX above zero shows its
		// content slid aside to reveal the buttons in child 1.
		drag(lv, lv.getWidth() / 2, row.getTop() + row.getHeight() / 2, -400, 0);
		assertTrue(row.getScrollX() > 0);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		waitForToast("删除成功");
		assertEquals(1, rows(cards, R.id.bankcard_list));
		// After the delete only the seeded card remains, at position 0.
		assertEquals("6222020200112233445", text(lv.getAdapter().getView(0, null, lv), R.id.card_num));
	}

	@Test
	public void feedbackIsCheckedAndSent() {
		MoreActicity more = fromMine(R.id.rl_7, MoreActicity.class);
		click(more, R.id.rl1);
		SayingActivity saying = next(more, SayingActivity.class);
		// Starts watching threads before the submit, so threadsEndCleanly below checks the threads
		// the send starts.
		watchThreads();
		click(saying, R.id.tv_submit);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(saying, R.id.et_saying, "希望能按周查看订单");
		click(saying, R.id.tv_submit);
		// The toast comes from the backend's reply, so the test waits for it instead of reading it
		// at once.
		waitForToast("吐槽成功，我们会继续努力改进的...");
		assertTrue(saying.isFinishing());
		threadsEndCleanly();
	}

	@Test
	public void loggedOutScreensAskForALogInAndLetTheirThreadsEnd() {
		// No logIn call first, so these screens run with no token stored.
		SayingActivity saying = open(SayingActivity.class);
		type(saying, R.id.et_saying, "希望能按周查看订单");
		click(saying, R.id.tv_submit);
		waitForToast("请登录...");
		open(MyBalanceActivity.class);
		waitForToast("请登录");
		threadsEndCleanly();
	}

	@Test
	public void moreSaysTheVersionIsCurrent() {
		MoreActicity more = fromMine(R.id.rl_7, MoreActicity.class);
		// This screen's version text is checked without waiting, unlike MoreActicity1 below, which
		// asks the backend first.
		assertEquals("已是最新版本", text(more, R.id.tv_version_info));
		click(more, R.id.rl3);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreActicity1AsksTheBackendForTheVersion() {
		logIn();
		MoreActicity1 more = open(MoreActicity1.class);
		click(more, R.id.rl3);
		// the reply is kept as the version state
		waitFor(() -> prefs().contains("isHaveNew"));
		click(more, R.id.rl3);
		assertEquals("已是最新版本,无需更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreOpensTheAgreementAndAboutUs() {
		MoreActicity more = fromMine(R.id.rl_7, MoreActicity.class);
		click(more, R.id.rl4);
		UseProtolActivity protol = next(more, UseProtolActivity.class);
		// The agreement text is compared with the string resource itself, so edits to it need no
		// test change.
		assertEquals(app.getString(R.string.coach_protal), text(protol, R.id.service_protol));
		click(more, R.id.rl5);
		AboutUsActivity about = next(more, AboutUsActivity.class);
		assertEquals("版本 1.0", text(about, R.id.tv_version));
	}

	@Test
	public void shareOpensTheShareScreen() {
		fromMine(R.id.rl_6, ShareActivity.class);
	}

	@Test
	public void emptyRecordsAndCommentsEndTheirPullsAndAFirstPendingWithdrawalShows() throws Exception {
		reseed(json -> {
			// An empty withdrawals array and orders stripped of comment give both lists nothing to
			// show.
			json.add("withdrawals", new JsonArray());
			for (JsonElement o : json.getAsJsonArray("orders")) o.getAsJsonObject().remove("comment");
		});
		MyBalanceActivity b = fromMine(R.id.rl_5, MyBalanceActivity.class);
		// With no withdrawals the pending line is hidden altogether rather than reading zero.
		waitFor(() -> b.findViewById(R.id.has_extract).getVisibility() == View.GONE);
		assertEquals("0次", text(b, R.id.num));
		click(b, R.id.rl1);
		PickRecordActivity r = next(b, PickRecordActivity.class);
		waitFor(() -> r.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		// An empty answer still counts as a successful refresh, so the header ends with the
		// success text.
		pull(r.getWindow().getDecorView(), 600, "刷新成功");
		// Opened directly, while the earlier log-in's token is still stored.
		MyCommentActivity c = open(MyCommentActivity.class);
		waitFor(() -> c.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		pull(c.getWindow().getDecorView(), 600, "刷新成功");
		// the first withdrawal shows as waiting for payment
		PickCashActivity pick = hundredToTheFirstCard(b);
		click(pick, R.id.tv_confirm);
		waitForToast("提现申请已提交");
		backTo(b);
		// Waiting for a count of 1 confirms the balance screen reloaded after coming back.
		waitFor(() -> text(b, R.id.num).equals("1次"));
		assertEquals(View.VISIBLE, b.findViewById(R.id.has_extract).getVisibility());
		assertEquals("1个等待付款", text(b, R.id.has_extract));
	}

	/** From the balance screen, the withdrawal screen with 100 typed and the first bank card chosen. */
	private PickCashActivity hundredToTheFirstCard(MyBalanceActivity b) {
		// Expects a positive balance; with zero the app refuses the click and next finds no new
		// screen.
		click(b, R.id.tv_pick);
		PickCashActivity pick = next(b, PickCashActivity.class);
		type(pick, R.id.pickprice, "100");
		click(pick, R.id.rl_choose_bank);
		MyBankCardActivity cards = next(pick, MyBankCardActivity.class);
		tapRow(cards, R.id.bankcard_list, 0);
		returnResult(pick, cards);
		return pick;
	}

	@Test
	public void commentPullsEndWhenTheBackendDoesNotAnswer() throws Exception {
		moreComments(10);
		MyCommentActivity c = fromMine(R.id.rl_2, MyCommentActivity.class);
		waitFor(() -> rows(c, R.id.lv_comments) == 10);
		// The first page is loaded from the seeded backend; only the refresh and the load-more
		// that follow find no answer.
		System.setProperty("coachcar.server", "http://127.0.0.1:1");
		pull(c.getWindow().getDecorView(), 600, "刷新失败");
		ListView lv = (ListView) c.findViewById(R.id.lv_comments);
		lv.setSelection(9);
		waitFor(() -> lv.getLastVisiblePosition() == 9);
		// A pull-up at the end of the list fails with its own footer text, distinct from the
		// refresh failure.
		pull(c.getWindow().getDecorView(), -600, "加载失败");
	}

	@Test
	public void moneyScreensLiveThroughALostConnection() {
		MyBalanceActivity b = fromMine(R.id.rl_5, MyBalanceActivity.class);
		waitFor(() -> text(b, R.id.balance).equals("630.00元"));
		PickCashActivity pick = hundredToTheFirstCard(b);
		// Both the withdrawal screen and the card list are opened while the backend still answers,
		// then the connection is lost under them.
		click(b, R.id.rl2);
		MyBankCardActivity cards = next(b, MyBankCardActivity.class);
		waitFor(() -> rows(cards, R.id.bankcard_list) == 1);
		System.setProperty("coachcar.server", "http://127.0.0.1:1");
		click(pick, R.id.tv_confirm);
		backTo(b);
		ListView lv = (ListView) cards.findViewById(R.id.bankcard_list);
		ViewGroup row = (ViewGroup) lv.getChildAt(0);
		drag(lv, lv.getWidth() / 2, row.getTop() + row.getHeight() / 2, -400, 0);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		// Gives the failed withdrawal and delete a second to run their course before checking that
		// their threads have ended.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		threadsEndCleanly();
		// The failed withdrawal must leave the balance at 630.00.
		assertEquals("630.00元", text(b, R.id.balance));
	}

	@Test
	public void anAmountClearedOrTooLongIsNotWithdrawn() {
		MyBalanceActivity b = fromMine(R.id.rl_5, MyBalanceActivity.class);
		waitFor(() -> text(b, R.id.balance).equals("630.00元"));
		click(b, R.id.tv_pick);
		PickCashActivity pick = next(b, PickCashActivity.class);
		type(pick, R.id.pickprice, "100");
		// Clearing a field that once held 100 must count as no amount.
		type(pick, R.id.pickprice, "");
		click(pick, R.id.tv_confirm);
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		// An eleven-digit amount is refused with the same message as an empty one.
		type(pick, R.id.pickprice, "99999999999");
		click(pick, R.id.tv_confirm);
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
	}
}
