/*
 * Sends real requests to the test server and checks how each envelope outcome turns into the
 * payload or an error object, both of which send returns.
 */
package cn.obbetor.android.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.obbetor.market.promotion.AppTestCase;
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

    @Test
    public void codeOneDeliversThePayloadUnderMessage() throws Exception {
        @SuppressWarnings("unchecked")
        ArrayList<PromoteTypeInfo> types = (ArrayList<PromoteTypeInfo>) send(RequestFactory.creatGetPromotionTypeRequest());
        // The test server holds four types, with 餐厅 first.
        assertEquals(4, types.size());
        assertEquals("餐厅", types.get(0).typeName);
    }

    @Test
    public void otherCodesAreApiErrorsWithCodeAndMessage() throws Exception {
        ApiArrayRequest<PromoteTypeInfo> request = RequestFactory.creatGetPromotionTypeRequest();
        // Tampering with the signature is how a code other than 1 is produced.
        request.setUrl(request.getUrl().replace("sig=", "sig=0"));
        EDJApiError error = (EDJApiError) send(request);
        assertEquals(1003, error.getCode());
        assertEquals("签名错误", error.getMessage());
    }

    @Test
    public void aPayloadOfAnotherShapeIsAnError() throws Exception {
        // A JSON request for a URL that returns an array payload; since the payload has the wrong
        // shape, the result is an EDJNetworkError.
        ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
        request.setUrl(RequestFactory.creatGetPromotionTypeRequest().getUrl());
        assertTrue(send(request) instanceof EDJNetworkError);
    }

    @Test
    public void aReplyThatIsNoEnvelopeIsANetworkError() throws Exception {
        ApiArrayRequest<PromoteTypeInfo> request = RequestFactory.creatGetPromotionTypeRequest();
        // A path the server does not serve, so the reply carries no envelope.
        request.setUrl(server.baseUrl() + "/nothing");
        assertTrue(send(request) instanceof EDJNetworkError);
    }
}
