/*
 * Runs the app's group features end to end under Robolectric. Each test logs in through AppRun,
 * makes groups with the Hyphenate SDK's group manager and records them in AppRun.cloud()'s group
 * table with inCloud. It then opens ChatActivity, GroupDetailActivity, GroupInfoActivity,
 * InviteActivity or ScanQRCodeActivity with a group id extra, and asserts on the texts shown and
 * on the cloud or SDK state afterwards. The helpers find views by their text and climb to a
 * tappable parent, and they read the group detail list by section index. Order matters:
 * othersGroup logs the SDK in as another owner, so tests call it before AppRun.login, while
 * ownGroup runs after login so that the logged-in user owns the group.
 */
package com.taltalor.robot.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.taltalor.robot.AppRun;
import com.taltalor.robot.R;
import com.taltalor.robot.dao.chat.InviteMessgeDao;
import com.taltalor.robot.model.GroupMemberInfo;
import com.taltalor.robot.model.InviteMessage;
import com.taltalor.robot.model.QRCodeInfo;
import com.taltalor.robot.ui.HomeActivity;
import com.taltalor.robot.ui.ScanQRCodeActivity;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.QRCodeUtil;
import com.taltalor.robot.util.UserInfoUtils;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import standin.cloud.Groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group chat on the Easemob stand-in and the chat host's group endpoints. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * The id the tests expect for the user that AppRun.login signs in; the sender of sent messages
     * and group membership are checked against it.
     */
    private static final String ME = "10001";

    @Test
    public void chatsInTheGroup() throws Exception {
        // Set before login so that the member list the chat loads shows this nickname for account
        // 20001.
        AppRun.cloud().users.get(20001).nickName = "Grandpa";
        HomeActivity home = AppRun.login();
        // Opening the user screen and waiting for UserInfoUtils to hold the user's info makes the
        // own nickname available before the chat opens; the sent line is later expected as "Mia:
        // ...".
        home.findViewById(R.id.btn_user).performClick();
        AppRun.waitFor(() -> UserInfoUtils.getUserInfo(home) != null);
        // Owned by the logged-in user, with one robot recorded in the cloud, so the chat's robot
        // section has an entry to show.
        EMGroup g = ownGroup("KAR0000000001");
        EMClient.getInstance().groupManager().inviteUser(g.getGroupId(), new String[]{"20001"}, "");
        ChatActivity chat = open(ChatActivity.class, "userId", g.getGroupId());
        // Both sections of the chat's groupMemberInfo fill to three entries: section 0 has the
        // user then 20001, section 1 has the robot, and each is filled out with entries whose
        // nickname is null, as the assertions below show.
        AppRun.waitFor(() -> names(chat, 0).size() == 3 && names(chat, 1).size() == 3);
        AppRun.settle();
        assertEquals(Arrays.asList("Mia", "Grandpa", null), names(chat, 0));
        assertEquals(Arrays.asList("Kar One", null, null), names(chat, 1));

        // find matches the exact EditText class, then click climbs from the send label to the
        // first parent with a click listener.
        View screen = chat.findViewById(R.id.container);
        ((EditText) find(screen, EditText.class)).setText("Dinner at six");
        click(screen, "发送");
        AppRun.settle();
        assertTrue(AppRun.texts(screen).contains("Mia: Dinner at six"));
        // The conversation is keyed by the group id, so its last message is the one just sent.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(g.getGroupId()).getLastMessage();
        assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
        assertEquals(ME, sent.getFrom());
    }

    @Test
    public void addsAndRemovesTheOwnersRobots() throws Exception {
        AppRun.login();
        // No robots, so the robot section starts with the count "(0台)".
        EMGroup g = ownGroup();
        GroupDetailActivity detail = open(GroupDetailActivity.class, "groupId", g.getGroupId());
        // The detail list builds its sections asynchronously; until section 1 exists, section()
        // returns an empty view, and this wait keeps polling.
        AppRun.waitFor(() -> AppRun.texts(section(detail, 1)).containsAll(Arrays.asList("(0台)", "添加")));

        click(section(detail, 1), "添加");
        // The add screen is the activity that the detail screen started next.
        ManagerDeviceActivity add = AppRun.next(detail, ManagerDeviceActivity.class);
        AppRun.waitFor(() -> AppRun.texts(add.findViewById(R.id.lv_device)).contains("Kar One"));
        click(add.findViewById(R.id.lv_device), "Kar One");
        add.findViewById(R.id.btn_manager).performClick();
        // Waits on the cloud record rather than the screen, because the add request completes
        // asynchronously.
        AppRun.waitFor(() -> cloudGroup(g).robots.contains("KAR0000000001"));
        // The device screen closes itself after its result popup; closeResult then hands result
        // 1001 back to the detail screen, which makes it reload its robot section.
        closeResult(detail, add);
        // After the add, the section shows the count 1, the robot's name and a remove entry.
        AppRun.waitFor(() -> AppRun.texts(section(detail, 1)).containsAll(Arrays.asList("(1台)", "Kar One", "移除")));

        // Removal runs the same flow through a second ManagerDeviceActivity, and it ends when the
        // cloud's robot list is empty.
        click(section(detail, 1), "移除");
        ManagerDeviceActivity remove = AppRun.next(detail, ManagerDeviceActivity.class);
        AppRun.waitFor(() -> AppRun.texts(remove.findViewById(R.id.lv_device)).contains("Kar One"));
        click(remove.findViewById(R.id.lv_device), "Kar One");
        remove.findViewById(R.id.btn_manager).performClick();
        AppRun.waitFor(() -> cloudGroup(g).robots.isEmpty());
        closeResult(detail, remove);
        AppRun.waitFor(() -> AppRun.texts(section(detail, 1)).contains("(0台)"));
    }

    @Test
    public void showsTheMembersOwnerFirstTheRobotsAndTheGroupCode() throws Exception {
        AppRun.cloud().users.get(20002).nickName = "Grandpa";
        // Owned by 20002, with the logged-in user as its only member; it is made before login
        // because othersGroup switches the SDK login.
        EMGroup g = othersGroup("20002", EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite, ME);
        // The robot is put straight into the cloud record, without going through the app.
        cloudGroup(g).robots.add("KAR0000000001");
        AppRun.login();
        GroupDetailActivity detail = open(GroupDetailActivity.class, "groupId", g.getGroupId());
        AppRun.waitFor(() -> AppRun.texts(section(detail, 1)).contains("(1台)"));
        // The owner (Grandpa) is listed before the logged-in member (Mia). "(2人)" counts both of
        // them, and the section also holds the group code entry and an add entry.
        assertEquals(Arrays.asList("成员", "(2人)", "Group QR code", "Grandpa", "Mia", "添加"), AppRun.texts(section(detail, 0)));
        assertEquals(Arrays.asList("设备", "(1台)", "Kar One", "添加", "移除"), AppRun.texts(section(detail, 1)));
        // A non-owner's exit button shows group_exit; for the owner, the exit dialog title differs
        // (see aMemberLeavesAndTheOwnerDissolves).
        assertEquals(detail.getString(R.string.group_exit), text(detail, R.id.btn_exit));

        click(section(detail, 0), "Group QR code");
        // The group code opens as a popup window, which is taken as the latest one the shadow
        // application recorded.
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ImageView qr = (ImageView) dialog.findViewById(R.id.iv_qr);
        // The code image is drawn asynchronously, so the test waits for the ImageView to get a
        // drawable.
        AppRun.waitFor(() -> qr.getDrawable() != null);
        assertTrue(AppRun.texts(dialog).contains("我的群组"));
        // Decodes the drawn bitmap with the same ZXing CaptureFragment that the scan screen uses.
        // A failed decode adds nothing, so read.get(0) would then throw.
        final List<String> read = new ArrayList<>();
        CaptureFragment camera = new CaptureFragment();
        camera.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                read.add(result);
            }

            @Override
            public void onAnalyzeFailed() {
            }
        });
        camera.onPreviewFrame(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // The decoded text is QRCodeInfo JSON, and its data block must carry this group's id.
        QRCodeInfo code = JsonParseUtil.json2Object(read.get(0), QRCodeInfo.class);
        assertEquals(g.getGroupId(), code.getData().getGroupId());
    }

    /** 201 accounts (the owner and 200 members) take three name requests of 100, 100 and 1. */
    @Test
    public void namesEveryMemberOfALargeGroup() throws Exception {
        AppRun.login();
        EMGroupManager.EMGroupOptions options = new EMGroupManager.EMGroupOptions();
        // Raises the group cap so that the 200 invited members fit.
        options.maxUsers = 300;
        String[] members = new String[200];
        for (int i = 0; i < members.length; i++) {
            // Member ids run from 30001 to 30200.
            members[i] = String.valueOf(30001 + i);
        }
        EMGroup g = EMClient.getInstance().groupManager().createGroup("我的群组", "", members, "", options);
        GroupDetailActivity detail = open(GroupDetailActivity.class, "groupId", g.getGroupId());
        // "(201人)" only appears once every name batch has returned, since 200 members plus the
        // owner make 201.
        AppRun.waitFor(() -> AppRun.texts(section(detail, 0)).contains("(201人)"));
    }

    @Test
    public void invitesAMemberFoundByPhoneNumber() throws Exception {
        String cell = "13900139013";
        AppRun.login();
        // Makes a second account through the app's own HTTP calls and keeps its karAccount, which
        // is the id that must end up in the group.
        int invitee = register(cell);
        EMGroup g = ownGroup();
        GroupDetailActivity detail = open(GroupDetailActivity.class, "groupId", g.getGroupId());
        AppRun.waitFor(() -> AppRun.texts(section(detail, 0)).contains("添加"));
        click(section(detail, 0), "添加");
        InviteActivity invite = AppRun.next(detail, InviteActivity.class);

        // AppRun.PHONE is refused with a toast, and the invite screen stays open.
        AppRun.type(invite, R.id.edit_group, AppRun.PHONE);
        invite.findViewById(R.id.btn_create).performClick();
        assertEquals("不能邀请自己", AppRun.toast());
        // The number is padded with spaces; the invite still finds the account, which shows that
        // the input is trimmed before lookup.
        AppRun.type(invite, R.id.edit_group, " " + cell + " ");
        invite.findViewById(R.id.btn_create).performClick();
        // The screen closes only after its result popup, which closes() waits out.
        closes(invite);
        assertTrue(g.getMembers().contains(String.valueOf(invitee)));
    }

    @Test
    public void aMemberLeavesAndTheOwnerDissolves() throws Exception {
        // A group of 20005 in which the logged-in user is a plain member, made before login.
        EMGroup theirs = othersGroup("20005", EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite, ME);
        HomeActivity home = AppRun.login();
        // The user's info must be loaded so that the leave notice can name "Mia".
        home.findViewById(R.id.btn_user).performClick();
        AppRun.waitFor(() -> UserInfoUtils.getUserInfo(home) != null);
        // A member's exit dialog carries exit_dialog_title; confirming it leaves the group.
        GroupDetailActivity leave = exit(theirs, R.string.exit_dialog_title);
        AppRun.waitFor(() -> !theirs.getMembers().contains(ME) && leave.isFinishing());
        AppRun.settle();
        // Leaving keeps the group's cloud record; only dissolving removes it.
        assertNotNull(cloudGroup(theirs));
        // Leaving sends a group message carrying the leave text and the string attribute type =
        // "cmd_cg".
        EMMessage said = EMClient.getInstance().chatManager().getConversation(theirs.getGroupId()).getLastMessage();
        assertEquals("Mia退出了群组", said.getBody().getMessage());
        assertEquals("cmd_cg", said.getStringAttribute("type", null));

        EMGroup mine = ownGroup("KAR0000000001");
        // For the owner, the exit dialog carries delete_dialog_title, and confirming it dissolves
        // the group.
        GroupDetailActivity dissolve = exit(mine, R.string.delete_dialog_title);
        AppRun.waitFor(() -> cloudGroup(mine) == null);
        assertTrue(dissolve.isFinishing());
        // The dissolved group's screen finishes with result code 1001 for its caller, and the SDK
        // no longer knows the group.
        assertEquals(1001, shadowOf(dissolve).getResultCode());
        assertNull(EMClient.getInstance().groupManager().getGroup(mine.getGroupId()));
    }

    @Test
    public void onlyTheOwnerRenames() throws Exception {
        // Made as 20002 before login, so the logged-in user is only a member of it.
        EMGroup theirs = othersGroup("20002", EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite, ME);
        AppRun.login();
        EMGroup mine = ownGroup();

        // For the owner, saving the new name finishes the screen with the success toast and
        // renames the SDK group.
        GroupInfoActivity info = rename(mine, "Family");
        AppRun.waitFor(info::isFinishing);
        assertEquals(info.getString(R.string.Modify_the_group_name_successful), AppRun.toast());
        assertEquals("Family", mine.getGroupName());

        GroupInfoActivity refused = rename(theirs, "Mine now");
        // For a non-owner, the refusal toast appears asynchronously. The screen stays open, and
        // the name keeps the "我的群组" that othersGroup gave it.
        AppRun.waitFor(() -> refused.getString(R.string.change_the_group_name_no_power).equals(AppRun.toast()));
        assertFalse(refused.isFinishing());
        assertEquals("我的群组", theirs.getGroupName());
    }

    @Test
    public void joinsAGroupByItsCodeAndRefusesOtherCodes() throws Exception {
        // An open-join public group of 20003 with no members, so the logged-in user can join it by
        // its code alone.
        EMGroup g = othersGroup("20003", EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin);
        AppRun.login();
        // The camera permission is granted before the scan screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();

        // A valid QR code whose text is a link rather than group JSON only gets the toast.
        camera(scan).onPreviewFrame(QRCodeUtil.createQRImage("https://example.org/robot", 200, 200, null));
        assertEquals("请扫描正确的群组二维码", AppRun.toast());
        // A blank frame holds no code, so the result panel stays hidden.
        camera(scan).onPreviewFrame(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        assertEquals(View.GONE, scan.findViewById(R.id.rl_scan_result).getVisibility());

        // The code built the way the group screen builds it shows the result panel, with the
        // group's name in its list.
        camera(scan).onPreviewFrame(groupCode(g));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.rl_scan_result).getVisibility());
        AppRun.waitFor(() -> AppRun.texts(scan.findViewById(R.id.lv_scan)).contains("我的群组"));
        scan.findViewById(R.id.btn_join).performClick();
        AppRun.waitFor(scan::isFinishing);
        assertEquals("申请成功", AppRun.toast());
        assertTrue(g.getMembers().contains(ME));
    }

    @Test
    public void anInvitationReceivedBecomesASystemMessage() throws Exception {
        EMGroup g = othersGroup("20004", EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite);
        // Invites the logged-in user while 20004 is still logged in, together with a reason text.
        EMClient.getInstance().groupManager().inviteUser(g.getGroupId(), new String[]{ME}, "Grandma invites you");
        AppRun.login();
        InviteMessage invitation = null;
        // After login, the invitation is stored through InviteMessgeDao. Of the stored messages,
        // the last one for this group is kept.
        for (InviteMessage m : new InviteMessgeDao(RuntimeEnvironment.getApplication()).getMessagesList()) {
            if (m.getGroupId().equals(g.getGroupId())) {
                invitation = m;
            }
        }
        assertNotNull(invitation);
        assertEquals("20004", invitation.getFrom());
        assertEquals("我的群组", invitation.getGroupName());
        assertEquals("Grandma invites you", invitation.getReason());
    }

    // ---- helpers

    @SuppressWarnings("unchecked")
    private static List<String> names(ChatActivity chat, int section) {
        // Reads ChatActivity's private groupMemberInfo, a list of sections, and returns one
        // section's nicknames in order, with nulls kept. A reflection failure is rethrown as an
        // AssertionError so that the test fails there.
        try {
            Field f = ChatActivity.class.getDeclaredField("groupMemberInfo");
            f.setAccessible(true);
            List<String> names = new ArrayList<>();
            for (GroupMemberInfo m : ((List<List<GroupMemberInfo>>) f.get(chat)).get(section)) {
                names.add(m.getNickName());
            }
            return names;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A group of the logged-in user, registered with the cloud with these robots. */
    private static EMGroup ownGroup(String... robots) throws HyphenateException {
        // Created with no members and default options by the current SDK login, whose id inCloud
        // parses as the owner.
        return inCloud(EMClient.getInstance().groupManager().createGroup("我的群组", "", new String[0], "",
                new EMGroupManager.EMGroupOptions()), robots);
    }

    /** Registers the group with the cloud, as the app does when it makes one, with these robots. */
    private static EMGroup inCloud(EMGroup g, String... robots) {
        // Builds the cloud's record for the group, keyed by the group id, so the same id replaces
        // an earlier record. The owner must be numeric, or Integer.parseInt throws.
        Groups.Group c = new Groups.Group();
        c.groupId = g.getGroupId();
        c.name = g.getGroupName();
        c.owner = Integer.parseInt(g.getOwner());
        c.robots.addAll(Arrays.asList(robots));
        AppRun.cloud().groups.byId.put(c.groupId, c);
        return g;
    }

    /** Another user's group with these members, made before the app's login takes the chat back. */
    private static EMGroup othersGroup(String owner, EMGroupManager.EMGroupStyle style, String... members)
            throws HyphenateException {
        // Logs the SDK in as the owner with an empty password and ignores the callbacks; the group
        // created next is then owned by this account.
        EMClient.getInstance().login(owner, "", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMGroupManager.EMGroupOptions options = new EMGroupManager.EMGroupOptions();
        // The style picks who may join: the owner-invite style for member tests, and the open-join
        // style for the scan test.
        options.style = style;
        return inCloud(EMClient.getInstance().groupManager().createGroup("我的群组", "", members, "", options));
    }

    /**
     * Returns null once the group has no cloud record, for example after the owner dissolves it.
     */
    private static Groups.Group cloudGroup(EMGroup g) {
        return AppRun.cloud().groups.byId.get(g.getGroupId());
    }

    /** Taps leave (or delete) on the group's screen and confirms the dialog with this title. */
    private static GroupDetailActivity exit(EMGroup g, int title) {
        // Checks the dialog title first, so that a test fails if it gets the member dialog when it
        // expects the owner one, or the reverse; it then confirms with btn_set.
        GroupDetailActivity detail = open(GroupDetailActivity.class, "groupId", g.getGroupId());
        detail.findViewById(R.id.btn_exit).performClick();
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(detail.getString(title), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_set).performClick();
        return detail;
    }

    /** A new account made with the app's own calls, as on another phone; its karAccount. */
    private static int register(String cell) {
        // Collects both replies and errors in arrival order, so a failed call still counts as a
        // reply and the waits do not stall. Each wait on the count makes sure one call finishes
        // before the next starts.
        final List<Object> replies = new ArrayList<>();
        OkHttpUtils.OkCallBack reply = new OkHttpUtils.OkCallBack() {
            @Override
            public void onBefore(Request request, Object tag) {
            }

            @Override
            public void onAfter(Object tag) {
            }

            @Override
            public void onError(Call call, Response response, Exception e, Object tag) {
                replies.add(e);
            }

            @Override
            public void onResponse(Object response, Object tag) {
                replies.add(response);
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        HttpUtils.getVeriCodeNew(-1, "86", cell, context, "code", reply);
        AppRun.waitFor(() -> replies.size() == 1);
        // The verification code is taken from the cloud's accounts record for this number, rather
        // than from the first reply.
        HttpUtils.registAccountNew(-1, "86", cell, AppRun.cloud().accounts.phoneCode(cell), "family1", context, "new", reply);
        AppRun.waitFor(() -> replies.size() == 2);
        return AppRun.cloud().accounts.karAccountOf(cell);
    }

    private static <T extends Activity> T open(Class<T> type, String extra, String value) {
        // setup() runs the activity through create, start and resume with this single string
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, value);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static GroupInfoActivity rename(EMGroup g, String name) {
        GroupInfoActivity info = open(GroupInfoActivity.class, "groupId", g.getGroupId());
        ((EditText) info.findViewById(R.id.edit_nick_name)).setText(name);
        info.findViewById(R.id.btn_save).performClick();
        return info;
    }

    /** The group detail's section: 0 the members, 1 the robots. */
    private static View section(GroupDetailActivity detail, int index) {
        // Returns the list child at this index, or a detached empty View while the list has fewer
        // children; that view shows no text, so waits on it keep polling instead of failing.
        ListView list = (ListView) detail.findViewById(R.id.lv_member);
        return list.getChildCount() > index ? list.getChildAt(index) : new View(detail);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view that shows this text, or the nearest of its parents that takes taps. */
    private static void click(View root, String text) {
        // The text must be on screen: if find returns null, hasOnClickListeners throws a
        // NullPointerException.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first view under view that shows this text, or that is of this class. */
    private static View find(View view, Object text) {
        // text is either a Class, which matches by exact class and not by subclass, or a String,
        // which matches a TextView's full text. The search is depth-first, parent before children,
        // and the first match wins.
        if (view.getClass() == text || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the screen to close, its result popup's 2 s included. */
    private static void closes(Activity screen) {
        AppRun.waitFor(() -> {
            // Each poll advances the main looper by 500 ms, so the 2 s popup has run out after
            // four polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return screen.isFinishing();
        });
    }

    /** Lets the result popup of the device screen close it, and hands its result back. */
    private static void closeResult(Activity caller, Activity screen) {
        closes(screen);
        assertEquals(1001, shadowOf(screen).getResultCode());
        // Robolectric does not pass the result between separately built activities on its own. The
        // request intent names ManagerDeviceActivity so that it matches the caller's earlier
        // startActivityForResult.
        shadowOf(caller).receiveResult(new Intent(caller, ManagerDeviceActivity.class), 1001, null);
    }

    private static CaptureFragment camera(ScanQRCodeActivity scan) {
        // Settles first so that the scan screen has attached its capture fragment to
        // fl_my_container.
        AppRun.settle();
        return (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
    }

    /** The group's code as the owner's group screen draws it. */
    private static Bitmap groupCode(EMGroup g) {
        // Builds the same JSON shape that the group screen encodes: version, dataType "groupInfo",
        // and the group's name and id under data. It is drawn at 200×200 with no logo.
        QRCodeInfo info = new QRCodeInfo();
        info.setVersion("1.0.0");
        info.setDataType("groupInfo");
        QRCodeInfo.QRCodeData data = new QRCodeInfo.QRCodeData();
        data.setContent(g.getGroupName());
        data.setGroupId(g.getGroupId());
        info.setData(data);
        return QRCodeUtil.createQRImage(JsonParseUtil.object2Json(info), 200, 200, null);
    }
}
