/*
 * Builds the authorize request, which identifies the app by its id and key along with the device
 * MAC and fixed grant_type and redirect_uri values. Reply parsing is inherited from BaseUserTask,
 * and every nonzero message id is collapsed into 1103, the same code refreshRequestToken reports
 * on failure.
 */
package com.telvovex.sdk.user.request;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.utils.AppUtils;
import com.telvovex.sdk.utils.DeviceUtils;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSUserEntity;

public class AuthorizeTask extends BaseUserTask {

    public AuthorizeTask(BaseContext context, String name) {
        super(context, name);
    }


    public static AuthorizeTask create(BaseContext context) {
        AuthorizeTask task = new AuthorizeTask(context, "GET:https://passport.vendor.example/sso/o2/authorize") {
            @Override
            protected String makeRequestParams(EntityHolder context) {

                StringBuffer requestParams = new StringBuffer();
                try {
                    // noxContext is the inherited task context. The parameter named context here
                    // is the EntityHolder, and this method does not read it.
                    KSAppEntity appEntity = noxContext.getAppEntity();

                    requestParams.append("grant_type=xauth&redirect_uri=00b");
                    requestParams.append("&client_id=" + appEntity.getAppId());
                    requestParams.append("&client_secret=" + appEntity.getAppKey());
                    requestParams.append("&mac=" + DeviceUtils.getMac(noxContext.getContext()));
                    requestParams.append("&appId=" + noxContext.getAppEntity().getAppId());
                } catch (Exception e) {

                }
                return requestParams.toString();
            }
        };

        return task;
    }

    /**
     * The anonymous subclass from create overrides only makeRequestParams, so it keeps this
     * mapping. BaseUserTask consults it only for replies that have no errNum but do have a
     * message_id.
     */
    @Override
    protected int mapStatusCode(int messageId) {
        switch (messageId) {
            case 0:
                return 0;
            default:
                return 1103;
        }
    }

}
