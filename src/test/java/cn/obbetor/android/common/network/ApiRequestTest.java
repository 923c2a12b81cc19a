package cn.obbetor.android.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.obbetor.market.promotion.AppTestCase;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.network.api.PromoteTypeInfo;
import cn.obbetor.market.promotion.network.api.RequestFactory;

import org.junit.Test;

import java.util.ArrayList;

/**
 * The response envelope: success only when code is 1, with the payload under "message"; any
 * other code is an EDJApiError carrying the code and message; a reply that is not an envelope is
 * an EDJNetworkError.
 */
public class ApiRequestTest extends AppTestCase {

    private final Object[] result = new Object[1];

    private void send(ApiRequest<ArrayList<PromoteTypeInfo>> request) throws Exception {
        request.setListener(new ApiRequest.ApiRequestListener<ArrayList<PromoteTypeInfo>>() {
            @Override
            public void onRequestSuccess(ArrayList<PromoteTypeInfo> data) {
                result[0] = data;
            }

            @Override
            public void onRequestError(EDJError error) {
                result[0] = error;
            }
        });
        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
        waitFor("the reply", () -> result[0] != null);
    }

    @Test
    public void codeOneDeliversThePayloadUnderMessage() throws Exception {
        send(RequestFactory.creatGetPromotionTypeRequest());
        @SuppressWarnings("unchecked")
        ArrayList<PromoteTypeInfo> types = (ArrayList<PromoteTypeInfo>) result[0];
        assertEquals(4, types.size());
        assertEquals("餐厅", types.get(0).typeName);
    }

    @Test
    public void otherCodesAreApiErrorsWithCodeAndMessage() throws Exception {
        ApiArrayRequest<PromoteTypeInfo> request = RequestFactory.creatGetPromotionTypeRequest();
        request.setUrl(request.getUrl().replace("sig=", "sig=0"));
        send(request);
        EDJApiError error = (EDJApiError) result[0];
        assertEquals(1003, error.getCode());
        assertEquals("签名错误", error.getMessage());
    }

    @Test
    public void aReplyThatIsNoEnvelopeIsANetworkError() throws Exception {
        ApiArrayRequest<PromoteTypeInfo> request = RequestFactory.creatGetPromotionTypeRequest();
        request.setUrl(server.baseUrl() + "/nothing");
        send(request);
        assertTrue(result[0] instanceof EDJNetworkError);
    }
}
