/*
 * Checks the static helpers of the util package against fixed inputs, under Robolectric so that
 * MyApplication.context and its shared preferences exist. Covers the once-a-day flags in TimeUtil,
 * the code-to-label lookups and date reformatting in ClientInfoUtil, and mobile validation. Also
 * covers the pinyin ordering of clients by PinyinComparator, and how SharePreferenceUtil merges a
 * saved user and what logout keeps.
 */
package com.dornera.insurance.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dornera.insurance.moder.Client;
import com.dornera.insurance.moder.MyApplication;
import com.dornera.insurance.moder.User;
import com.dornera.insurance.util.ClientInfoUtil;
import com.dornera.insurance.util.SharePreferenceUtil;
import com.dornera.insurance.util.TimeUtil;
import com.dornera.insurance.util.VerificationUitls;
import com.dornera.insurance.util.pinyin.CharacterParser;
import com.dornera.insurance.util.pinyin.PinyinComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void timeUtilAnswersTrueOnceADayForEachKey() {
        // The first call on a day returns true and the second returns false. isToday2 keeps its
        // own record, since it still answers true once after isToday has run.
        assertTrue(TimeUtil.isToday());
        assertFalse(TimeUtil.isToday());
        assertTrue(TimeUtil.isToday2());
        assertFalse(TimeUtil.isToday2());
        // Backdating the stored today value makes isToday answer true again. isToday2 still
        // returns false, so it reads a different preference key from today.
        MyApplication.context.getSharedPreferences("new_china", Context.MODE_PRIVATE).edit()
                .putString("today", "2000-01-01").commit();
        assertTrue(TimeUtil.isToday());
        assertFalse(TimeUtil.isToday());
        assertFalse(TimeUtil.isToday2());
    }

    @Test
    public void clientInfoUtilLabelsAndDates() {
        assertEquals("男", ClientInfoUtil.getSex("0"));
        assertEquals("女", ClientInfoUtil.getSex("1"));
        assertEquals("", ClientInfoUtil.getSex(""));
        // Income codes are the string form of the index 0 to 5, so code 2 maps to the third label.
        String[] incomes = {"10万以下", "10~30万", "30~50万", "50~100万", "100~300万", "300万以上"};
        for (int i = 0; i < incomes.length; i++) {
            assertEquals(incomes[i], ClientInfoUtil.getIncome(String.valueOf(i)));
        }
        assertEquals("", ClientInfoUtil.getIncome(""));
        assertEquals("部长", ClientInfoUtil.getRole("1"));
        assertEquals("组长", ClientInfoUtil.getRole("2"));
        assertEquals("业务员", ClientInfoUtil.getRole("3"));
        // Unlike sex and income, an empty role or gift code yields a placeholder label rather than
        // an empty string.
        assertEquals("无", ClientInfoUtil.getRole(""));
        assertEquals("准备赠送的礼物[鲜花]", ClientInfoUtil.getGiftType("2"));
        assertEquals("选择准备赠送的礼物", ClientInfoUtil.getGiftType(""));
        assertEquals("蛋糕", ClientInfoUtil.getClientGiftType("1"));
        assertEquals("没有赠送", ClientInfoUtil.getClientGiftType(""));
        // getDate turns the year, month and day form with unit characters into a dashed date, and
        // an empty input stays empty.
        assertEquals("1990-01-02", ClientInfoUtil.getDate("1990年01月02日"));
        assertEquals("", ClientInfoUtil.getDate(""));
    }

    @Test
    public void isMobileTakesElevenDigitsFrom13To19() {
        // Both ends of the accepted second-digit range, 3 and 9, pass on an 11 digit number
        // starting with 1.
        assertTrue(VerificationUitls.isMobile("13912345678") && VerificationUitls.isMobile("19912345678"));
        // Each rejected case breaks one rule: a second digit of 2, ten digits, twelve digits, a
        // letter, and null, which must return false rather than throw.
        for (String wrong : new String[]{"12912345678", "1391234567", "139123456789", "1391234567a", null}) {
            assertFalse(wrong, VerificationUitls.isMobile(wrong));
        }
    }

    /** A client with its letters set as ClientsFragment sets them. */
    private static Client client(String letter, String name) {
        Client client = new Client();
        client.setName(name);
        client.setLetter(letter);
        // Only the name's first character is spelled. letter2 and letter3 are the second and third
        // characters of that spelling, upper-cased; a spelling too short falls back to A, and
        // anything outside A to Z becomes #. For example, a spelling of zhang gives H and A.
        String pinyin = CharacterParser.getInstance().getSpelling(name.substring(0, 1));
        String second = pinyin.length() > 1 ? pinyin.substring(1, 2).toUpperCase() : "A";
        String third = pinyin.length() > 2 ? pinyin.substring(2, 3).toUpperCase() : "A";
        client.setLetter2(second.matches("[A-Z]") ? second : "#");
        client.setLetter3(third.matches("[A-Z]") ? third : "#");
        return client;
    }

    @Test
    public void clientsSortByPinyinWithHashLast() {
        List<Client> clients = new ArrayList<>();
        // Four names share Z and two share L, so their order can come only from letter2 and
        // letter3. The # row is added first.
        String[][] rows = {{"#", "8号"}, {"Z", "左丽"}, {"Z", "周一"}, {"L", "吕明"}, {"Z", "张三"},
                {"L", "李四"}, {"Z", "朱五"}, {"A", "Amy"}};
        for (String[] row : rows) {
            clients.add(client(row[0], row[1]));
        }
        Collections.sort(clients, new PinyinComparator());
        StringBuilder names = new StringBuilder();
        for (Client client : clients) {
            names.append(client.getName()).append(' ');
        }
        // # sorts after every letter even though it was added first, and Amy, added last, sorts
        // first by its letter A.
        assertEquals("Amy 李四 吕明 张三 周一 朱五 左丽 8号 ", names.toString());
    }

    @Test
    public void saveKeepsStoredValuesForNullFieldsAndLogoutClearsTheUser() {
        SharePreferenceUtil spu = new SharePreferenceUtil(MyApplication.context);
        User user = new User();
        user.setSmid("42");
        user.setName("王五");
        user.setMobile("13912345678");
        user.setBirthday("1990-01-02");
        user.setInitiali("W");
        spu.saveUserInfo(user);
        spu.regPush(true);
        spu.setLatitude("31.2");

        // The second save sets only name and mobile. Null fields keep what was stored, while an
        // empty string counts as a value and overwrites the stored mobile.
        User change = new User();
        change.setName("王六");
        change.setMobile("");
        spu.saveUserInfo(change);
        // A fresh SharePreferenceUtil reads back from storage, so the assertions check what was
        // persisted rather than state held in spu.
        User saved = new SharePreferenceUtil(MyApplication.context).getUser();
        assertEquals("42", saved.getSmid());
        assertEquals("王六", saved.getName());
        assertEquals("", saved.getMobile());
        assertEquals("1990-01-02 W", saved.getBirthday() + " " + saved.getInitiali());

        // logout clears the user's fields to empty strings but leaves push registration and
        // latitude untouched. These are read through a new instance for the same reason as above.
        spu.logout();
        spu = new SharePreferenceUtil(MyApplication.context);
        assertEquals("", spu.getUserSMID());
        assertEquals("", spu.getUser().getName());
        assertTrue(spu.isRegPush());
        assertEquals("31.2", spu.getLatitude());
    }
}
