/*
 * Checks the response parsing rules on fixed strings and on real posts. A refused or incomplete
 * content reply must keep empty lists and a next page of "0", and text that is not JSON must give
 * an empty status. A post that fails must parse as status "999". The posts go through
 * NetworkManager to the server inherited from AppTestCase.
 */
package in.gujarat.kemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gujarat.kemp.entities.BaseResponseEntity;
import in.gujarat.kemp.entities.ContentResponseEntity;
import in.gujarat.kemp.managers.network.NetworkManager;

import org.junit.Test;

public class ResponseRulesTest extends AppTestCase {

    @Test
    public void refusedOrIncompleteContentsKeepEmptyListsAndNoNextPage() {
        ContentResponseEntity refused = ContentResponseEntity.parse(
                "{\"status\":\"false\",\"msg\":\"No key.\",\"data\":[{\"title\":\"x\"}],\"next-page\":\"2\"}");
        assertEquals("No key.", refused.getResponseMessage());
        assertTrue(refused.getFeedEntities().isEmpty());
        assertEquals("0", refused.getNextPage());

        ContentResponseEntity withoutData = ContentResponseEntity.parse(
                "{\"status\":\"TRUE\",\"topics\":[{\"id\":\"0\",\"name\":\"All\"}],\"next-page\":\"2\"}");
        assertEquals("TRUE", withoutData.getResponseStatus());
        assertTrue(withoutData.getTopicEntities().isEmpty());
        assertEquals("0", withoutData.getNextPage());

        assertEquals("", BaseResponseEntity.parseBaseResponse("<html>").getResponseStatus());
    }

    @Test
    public void failedPostsBecomeA999Reply() {
        RequestBody body = new FormEncodingBuilder().add("key", "k").build();
        BaseResponseEntity notFound = BaseResponseEntity.parseBaseResponse(
                NetworkManager.getInstance().postData(server.url() + "images/none.png", body));
        assertEquals("999", notFound.getResponseStatus());
        assertTrue(notFound.getResponseMessage().startsWith("HTTP Fail"));

        BaseResponseEntity notJson = BaseResponseEntity.parseBaseResponse(
                NetworkManager.getInstance().postData(server.url() + "images/rally.png", body));
        assertEquals("999", notJson.getResponseStatus());
        // The check is case-sensitive, so the lowercase name and type, rally.png and image/png,
        // can't satisfy it. The uppercase letters appear in the PNG file signature at the start of
        // the body.
        assertTrue(notJson.getResponseMessage().contains("PNG"));
    }
}
