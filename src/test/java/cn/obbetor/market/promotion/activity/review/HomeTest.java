/*
 * Robolectric tests of the home screen, UserInfoActivity. The first test seeds the test server
 * with one user's promotions in each review state, plus one promotion from another user. It then
 * opens the screen with that user in the "userinfo" extra and checks each counter, the monthly
 * upload line and the title. The second test clicks the screen's buttons and uses nextStarted to
 * read which activity each one launched.
 */
package cn.obbetor.market.promotion.activity.review;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import cn.obbetor.market.promotion.AppTestCase;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.activity.Settings.SettingActivity;
import cn.obbetor.market.promotion.activity.createPromotion.CreateActivity;
import cn.obbetor.market.promotion.activity.promotionInfo.PromotionInfoActivity;
import cn.obbetor.market.promotion.database.PromotionBaseModel;
import cn.obbetor.market.promotion.network.api.UserInfo;

import org.junit.Test;

public class HomeTest extends AppTestCase {

    /**
     * Each item is a row that holds its own tv_info_item_count, so the lookup is made inside that
     * row's view rather than across the whole screen.
     */
    private static String count(UserInfoActivity home, int item) {
        return ((TextView) home.findViewById(item).findViewById(R.id.tv_info_item_count)).getText().toString();
    }

    @Test
    public void theCountsMatchWhatTheServerAndThePhoneHold() throws Exception {
        UserInfo user = loginAs("13800000003");
        submitPromotion(user, "一号店");
        server.review(submitPromotion(user, "二号店"), true, null);
        server.review(submitPromotion(user, "三号店"), false, "照片不清楚");
        // Another user's promotion, which none of the counts below may include; logging back in as
        // the first user makes the screen load that user's data.
        submitPromotion(loginAs("13800000009"), "别人的店");
        loginAs("13800000003");
        // A row kept only on the phone, which the not-uploaded count of 1 below is expected to
        // reflect.
        new PromotionBaseModel().save();

        UserInfoActivity home = start(UserInfoActivity.class, intent(UserInfoActivity.class).putExtra("userinfo", user));
        // The counts arrive after the screen starts, so this polls until the checked counter
        // leaves its initial "0" before reading the others.
        waitFor("the counts", () -> !"0".equals(count(home, R.id.info_item_has_checked)));
        assertEquals("1", count(home, R.id.info_item_suit_nupload));
        assertEquals("1", count(home, R.id.info_item_wait_for_check));
        assertEquals("1", count(home, R.id.info_item_check_failed));
        // 3 is the first user's three submissions; the other user's one is left out.
        assertEquals("本月已上传：3", ((TextView) home.findViewById(R.id.tv_upload_number)).getText().toString());
        assertEquals("13800000003", ((TextView) home.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void itsButtonsOpenSettingsTheListsAndANewPromotion() throws Exception {
        UserInfo user = loginAs("13800000003");
        UserInfoActivity home = start(UserInfoActivity.class, intent(UserInfoActivity.class).putExtra("userinfo", user));

        home.findViewById(R.id.btnRight).performClick();
        assertEquals(user.tel, ((UserInfo) nextStarted(home, SettingActivity.class).getSerializableExtra("userinfo")).tel);
        home.findViewById(R.id.info_item_check_failed).performClick();
        // The failed-review row opens the list with checkTpye 3; a result of -1, the default,
        // would mean the extra was never set.
        assertEquals(3, nextStarted(home, PromotionInfoActivity.class).getIntExtra("checkTpye", -1));
        home.findViewById(R.id.btn_create_promotion).performClick();
        nextStarted(home, CreateActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnRight).getVisibility());
    }
}
