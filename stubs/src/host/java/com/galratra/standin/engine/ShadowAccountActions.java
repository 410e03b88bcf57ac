package com.galratra.standin.engine;

import android.os.Handler;

import com.galratra.android.constants.MessageDef;
import com.galratra.android.nativeclass.EditUserInfoAction;
import com.galratra.android.nativeclass.GetMeetingListAction;
import com.galratra.android.nativeclass.GetTemplateContentAction;
import com.galratra.android.nativeclass.LoginWebServiceAction;
import com.galratra.android.nativeclass.UpdatePasswdAction;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-ins for the native engine's account and template actions. The account ones do their work over
 * the web services (EngineWebService) on a worker thread and report to the handler, as the engine does.
 */
public final class ShadowAccountActions {

    private ShadowAccountActions() {
    }

    /** Robolectric looks an @Implementation up on the shadow of the method's declaring class only, so each
     *  action's shadow declares native_setNotify itself and hands it here. */
    abstract static class Base {
        Handler handler;

        protected void native_setNotify(Handler handler) {
            this.handler = handler;
        }

        void notify(int what, int arg1) {
            if (handler != null) handler.obtainMessage(what, arg1, 0).sendToTarget();
        }

        void inBackground(Runnable work) {
            // Every execute starts a new thread, so notify reaches the handler after
            // native_execute has already returned true. The true return never reflects the
            // outcome.
            new Thread(work, "engine-action").start();
        }
    }

    /** The engine's own login with the account and password already set in LoginParam. */
    @Implements(value = LoginWebServiceAction.class, isInAndroidSdk = false)
    public static class ShadowLoginWebServiceAction extends Base {
        @Implementation @Override protected void native_setNotify(Handler h) { super.native_setNotify(h); }
        @Implementation
        protected boolean native_execute() {
            inBackground(() -> notify(MessageDef.WEBSERVICE_RESULT, EngineWebService.login(StandInEngine.app())));
            return true;
        }
    }

    @Implements(value = UpdatePasswdAction.class, isInAndroidSdk = false)
    public static class ShadowUpdatePasswdAction extends Base {
        @Implementation @Override protected void native_setNotify(Handler h) { super.native_setNotify(h); }
        private String newPassword = "";

        @Implementation protected void native_setNewPasswd(String password) { newPassword = ShadowLoginParam.nz(password); }

        @Implementation
        protected boolean native_execute() {
            StandInEngine.Client c = StandInEngine.app();
            inBackground(() -> {
                Map<String, String> body = new HashMap<>();
                body.put("key_code", c.keyCode);
                body.put("password", newPassword);
                int code = EngineWebService.code(EngineWebService.post("/ws/engine/password", body));
                if (code == 0) c.password = newPassword;
                notify(MessageDef.FSMC_MSG_UPDATEPASSWD, code);
            });
            return true;
        }
    }

    @Implements(value = EditUserInfoAction.class, isInAndroidSdk = false)
    public static class ShadowEditUserInfoAction extends Base {
        @Implementation @Override protected void native_setNotify(Handler h) { super.native_setNotify(h); }
        private JsonObject params = new JsonObject();

        @Implementation protected void native_setParamJson(String json) { params = new Gson().fromJson(json, JsonObject.class); }

        @Implementation
        protected boolean native_execute() {
            StandInEngine.Client c = StandInEngine.app();
            // key_code is added to the params object that native_setParamJson parsed, so a second
            // execute sends it again with the same object.
            params.addProperty("key_code", c.keyCode);
            inBackground(() -> {
                int code = EngineWebService.code(EngineWebService.post("/ws/engine/userinfo", params));
                if (code == 0) {
                    c.firstName = params.has("first_name") ? params.get("first_name").getAsString() : c.firstName;
                    c.lastName = params.has("last_name") ? params.get("last_name").getAsString() : c.lastName;
                }
                notify(MessageDef.FSMC_MSG_EDITUSERINFO, code);
            });
            return true;
        }
    }

    /** Invitation text of a meeting, made from the meeting's fields the caller hands in. */
    @Implements(value = GetTemplateContentAction.class, isInAndroidSdk = false)
    public static class ShadowGetTemplateContentAction extends Base {
        @Implementation @Override protected void native_setNotify(Handler h) { super.native_setNotify(h); }
        private JsonObject params = new JsonObject();
        private String type = "", content = "";

        @Implementation protected void native_setType(String type) { this.type = ShadowLoginParam.nz(type); }
        @Implementation protected void native_setParamJson(String json) { params = new Gson().fromJson(json, JsonObject.class); }
        @Implementation protected String native_getContent() { return content; }

        @Implementation
        protected boolean native_execute() {
            StringBuilder text = new StringBuilder(field("username")).append(" invites you to the meeting \"")
                    .append(field("meeting_subject")).append("\".");
            // Only a type containing "twitter" drops the meeting ID and time lines. Any other
            // type, empty included, gets the full text.
            if (!type.contains("twitter")) text.append("\nMeeting ID: ").append(field("meeting_num"))
                    .append("\nTime: ").append(field("meeting_time"));
            content = text.append("\nJoin: ").append(field("meeting_url")).toString();
            // The text is built at once on the calling thread, and the result code is 0 whatever
            // the type or parameters.
            notify(MessageDef.FSMC_MSG_GETTEMPLATECONTENT, 0);
            return true;
        }

        private String field(String key) {
            return params.has(key) && !params.get(key).isJsonNull() ? params.get(key).getAsString() : "";
        }
    }

    /** The engine's meeting-list refresh: the app keeps its lists over HTTP, so nothing to do. */
    @Implements(value = GetMeetingListAction.class, isInAndroidSdk = false)
    public static class ShadowGetMeetingListAction extends Base {
    }
}
