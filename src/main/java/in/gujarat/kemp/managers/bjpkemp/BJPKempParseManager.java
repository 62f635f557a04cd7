/*
 * Maps reply text to entities for ParseManager: content replies become a ContentResponseEntity and
 * credential-save replies a BaseResponseEntity. The private constructor prevents instances.
 */
package in.gujarat.kemp.managers.bjpkemp;

import in.gujarat.kemp.entities.BaseResponseEntity;
import in.gujarat.kemp.entities.ContentResponseEntity;

public class BJPKempParseManager {
    private BJPKempParseManager() {
    }

    public static ContentResponseEntity parseGetContent(String responseStr) {
        return ContentResponseEntity.parse(responseStr);
    }

    public static BaseResponseEntity parseSaveCredentials(String responseStr) {
        return BaseResponseEntity.parseBaseResponse(responseStr);
    }

}
