/*
 * Drives HttpRequestModel and PageRequestModel against the test server and checks the listener
 * events they fire. Each callback appends a short text to events, and each test waits until the
 * expected text appears, so the whole sequence of start, finish, failure and page events is read
 * from that one list.
 */
package cn.obbetor.android.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.android.common.network.EDJApiError;
import cn.obbetor.market.promotion.AppTestCase;
import cn.obbetor.market.promotion.network.api.PromoteInfo;
import cn.obbetor.market.promotion.network.api.RequestFactory;
import cn.obbetor.market.promotion.network.api.UserInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The request and page models running a caller's requests. */
public class ModelTest extends AppTestCase {

    /**
     * Shared by all the listener callbacks. JUnit creates a fresh test instance, and so a fresh
     * list, for each test method.
     */
    private final List<String> events = new ArrayList<String>();

    private final PageRequestModel.PageRequestModelListener<PromoteInfo> listener =
            new PageRequestModel.PageRequestModelListener<PromoteInfo>() {
                @Override
                public void onModelDidStartLoad(IModel model) {
                    events.add("start");
                }

                @Override
                public void onModelDidFinishLoad(IModel model) {
                    events.add("finish");
                }

                @Override
                public void onModelDidFailed(IModel model, Exception error) {
                    // Casts to EDJApiError, so a failure of any other kind makes this callback
                    // throw.
                    events.add("failed " + ((EDJApiError) error).getCode());
                }

                @Override
                public void onModelDidLoadPage(int pageNumber, List<PromoteInfo> objects, boolean hasNextPage) {
                    StringBuilder names = new StringBuilder();
                    for (PromoteInfo info : objects) {
                        names.append(info.shop_name);
                    }
                    // Example: page 0 holding shops 店5 and 店4 with more to come gives "page 0 店5店4
                    // true".
                    events.add("page " + pageNumber + " " + names + " " + hasNextPage);
                }
            };

    private static class TypesModel extends HttpRequestModel {
        boolean tamper;

        @Override
        protected ApiRequest onCreateLoadDataRequest() {
            ApiRequest request = RequestFactory.creatGetPromotionTypeRequest();
            if (tamper) {
                // Putting 0 in front of the signature value makes the server reject the call with
                // code 1003.
                request.setUrl(request.getUrl().replace("sig=", "sig=0"));
            }
            return request;
        }
    }

    @Test
    public void aRequestModelReportsItsLoadAndItsFailure() throws Exception {
        TypesModel model = new TypesModel();
        model.addListener(listener);
        model.loadData();
        waitFor("the load", () -> events.contains("finish"));
        // start must be the first event recorded, before the load's other events.
        assertEquals("start", events.get(0));

        model.tamper = true;
        model.loadData();
        // The same model reloads, now with a bad signature, and reports the server's code.
        waitFor("the failure", () -> events.contains("failed 1003"));
    }

    @Test
    public void aPageModelPagesThroughTheResults() throws Exception {
        // The promotions are filed under this user's pid, which the list request then filters on.
        final UserInfo user = loginAs("13800000012");
        for (int i = 1; i <= 5; i++) {
            submitPromotion(user, "店" + i);
        }
        // Page size 2, so the five promotions split into pages of 2, 2 and 1.
        PageRequestModel<PromoteInfo> model = new PageRequestModel<PromoteInfo>(2) {
            @Override
            protected ApiRequest createRequest(int page, int pageSize) {
                // The model counts pages from 0 and the server from 1, hence page + 1.
                return RequestFactory.creatGetPromotionListRequest(page + 1, pageSize, 0, user.pid);
            }

            @Override
            @SuppressWarnings("unchecked")
            protected List<PromoteInfo> objectsFromResponse(Object data) {
                return (List<PromoteInfo>) data;
            }
        };
        model.addListener(listener);
        model.loadData();
        // Results arrive newest first, so the first page holds 店5 and 店4.
        waitFor("the first page", () -> events.contains("page 0 店5店4 true"));
        assertTrue(events.contains("finish"));
        model.loadNextPage();
        waitFor("the second page", () -> events.contains("page 1 店3店2 true"));
        model.loadNextPage();
        // One item on the last page, with hasNextPage false, ends the paging.
        waitFor("the last page", () -> events.contains("page 2 店1 false"));
        model.loadData();
        // lastIndexOf above 0 requires a second copy of the first page, showing that loadData
        // restarts from page 0 instead of continuing.
        waitFor("the first page again", () -> events.lastIndexOf("page 0 店5店4 true") > 0);
        assertTrue(events.contains("start"));
    }
}
