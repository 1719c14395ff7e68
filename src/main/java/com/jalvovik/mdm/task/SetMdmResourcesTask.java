/*
 * Fetches the signed-in user's privileges from the resources web service, stores a derived user
 * role and per-privilege flags in the default shared preferences, then shows the main menu.
 * runMdmResourceTask fills the static preferences and editor fields and starts MdmResourcesTask.
 * Its doInBackground calls the service, and its onPostExecute reads those static fields together
 * with the stored main-menu activity. Because this state is static, a second call replaces the
 * activity and editor that a still-running task will use when it finishes. A null response shows
 * an error on the activity instead of the menu.
 */
package com.jalvovik.mdm.task;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmMainMenuActivity;
import com.jalvovik.mdm.service.MdmGetMdmResourcesService;
import com.jalvovik.mdm.service.vo.GetMdmResources;
import com.jalvovik.mdm.service.vo.GetMdmResourcesResponse;
import com.jalvovik.mdm.service.vo.MdmGetResourcesParametersVo;
import com.jalvovik.mdm.service.vo.MdmGetResourcesResultsVo;
import com.jalvovik.mdm.service.vo.MdmWsGetMdmResourcesRequest;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class SetMdmResourcesTask {
    private static MdmMainMenuActivity mainMenuActivity;
    private static SharedPreferences preferences;
   private static SharedPreferences.Editor edit;
    
    public static void runMdmResourceTask(MdmMainMenuActivity mainMenuActivity)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(MdmApplication.getApplicationInstance());
        edit = preferences.edit();
        new MdmResourcesTask().execute();
        SetMdmResourcesTask.mainMenuActivity = mainMenuActivity;
    }
    
    private static class MdmResourcesTask extends AsyncTask<MdmWsGetMdmResourcesRequest, Void, GetMdmResourcesResponse> {

        @Override
        protected GetMdmResourcesResponse doInBackground(MdmWsGetMdmResourcesRequest... requests) {
            MdmWsGetMdmResourcesRequest mdmGetMdmResourcesRequest = new MdmWsGetMdmResourcesRequest();
            mdmGetMdmResourcesRequest.setUserName(MdmApplication.userName);
            mdmGetMdmResourcesRequest.setSessionId(MdmApplication.sessionId);
            MdmGetResourcesParametersVo parameters = new MdmGetResourcesParametersVo();
            parameters.setHandheldCode("ANDROIDDEVICE");
            mdmGetMdmResourcesRequest.setParameters(parameters);

            GetMdmResources getMdmResources = new GetMdmResources(mdmGetMdmResourcesRequest);
            MdmGetMdmResourcesService service = new MdmGetMdmResourcesService();
            try {
                return service.getMdmResources(getMdmResources);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            // An I/O or parse failure yields null. onPostExecute then writes nothing and says the
            // server gave no response.
            return null;
        }

        @Override
        protected void onPostExecute(GetMdmResourcesResponse getMdmResourcesResponse) {
            if (getMdmResourcesResponse != null) {
                // A status code other than "0" is logged, and the resources are not
                // processed.
                if (!"0".equals(getMdmResourcesResponse.getStatus().getCode())) {
                    try {
                        throw new Exception(getMdmResourcesResponse.getStatus().getDescription());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                MdmGetResourcesResultsVo resources = getMdmResourcesResponse.getMdmGetResourcesResultsVo();

                // search the available resources for Privilege names and store values in prefs
                boolean deliverPrivilege = resources.hasPrivilege(MdmGetResourcesResultsVo.DELIVER_PRIVILEGE);
                boolean loadPrivilege = resources.hasPrivilege(MdmGetResourcesResultsVo.LOAD_PRIVILEGE);
                boolean sortPrivilege = resources.hasPrivilege(MdmGetResourcesResultsVo.SORT_PRIVILEGE);
                boolean willCallPrivilege = resources.hasPrivilege(MdmGetResourcesResultsVo.WILL_CALL_PRIVILEGE);
                boolean isMult = MdmVersionUtil.isGreaterThanOrEqualTo950();
                if(isMult) {

                    // Example: will call alone gives a count of 1 and "WillCallUser", while
                    // deliver plus sort gives 2 and the combined role.
                    Integer privCount = 0;
                    if (loadPrivilege) {privCount = privCount+1;}
                    if (deliverPrivilege) {privCount = privCount+1;}
                    if (sortPrivilege) {privCount = privCount+1;}
                    if (willCallPrivilege) { privCount = privCount+1;}
                    if (privCount > 1){
                        edit.putString("user_role", "deliverOrLoaderOrSort");
                    } else {
                        // For one privilege or none, the checks run sort, then load, then will
                        // call, and otherwise fall back to Deliverer; so deliver alone and no
                        // privilege at all both store "Deliverer".
                        if (sortPrivilege) {edit.putString("user_role", "Sorter");}
                        else if (loadPrivilege) {edit.putString("user_role", "Loader");}
                        else if (willCallPrivilege) { edit.putString("user_role", "WillCallUser"); }
                        else {edit.putString("user_role", "Deliverer");}
                    }
                } else {
                    // Below version 9.5, every user is stored as a Deliverer whatever privileges
                    // came back.
                    edit.putString("user_role", "Deliverer");
                }

                // The role is applied first; the permission flags that saveCurrentUserRole writes
                // go out in a second apply on the same editor.
                edit.apply();


                saveCurrentUserRole(deliverPrivilege, loadPrivilege, sortPrivilege, willCallPrivilege, edit);
                edit.apply();


                // A user with no privilege only produces a logged stack trace; the menu is still
                // displayed afterward.
                if (!(deliverPrivilege || loadPrivilege || sortPrivilege || willCallPrivilege)) {
                    Exception e2 = null;
                    try {
                        e2 = new Exception("User does not have permission to use this resource.");
                        throw e2;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mainMenuActivity.displayMenu();
            } else {
                mainMenuActivity.showErrorMessage(mainMenuActivity.getString(R.string.no_response));
            }
        }
        /**
         * Puts one IsAllowed flag per privilege and marks the main menu as shown only when more
         * than one privilege is held, for example load plus will call gives true. Below 9.5, only
         * delivery is allowed and the menu flag is false. Values go into the given editor without
         * being applied, so the caller must apply afterward.
         */
        private void saveCurrentUserRole(boolean deliverPrivilege, boolean loadPrivilege, boolean sortPrivilege, boolean willCallPrivilege, SharedPreferences.Editor edit) {
            if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
                edit.putBoolean("SaveLoadPermission-IsAllowed", loadPrivilege);
                edit.putBoolean("SaveDeliverPermission-IsAllowed", deliverPrivilege);
                edit.putBoolean("SaveSortPermission-IsAllowed", sortPrivilege);
                edit.putBoolean("SaveWillCallPermission-IsAllowed", willCallPrivilege);
                Integer privCount = 0;
                if (loadPrivilege) {privCount = privCount+1;}
                if (deliverPrivilege) {privCount = privCount+1;}
                if (sortPrivilege) {privCount = privCount+1;}
                if (willCallPrivilege) { privCount = privCount+1;}
                if(privCount > 1) {
                    edit.putBoolean("SaveMainMenuDisplayFlag-IsMenuShown", true);
                } else {
                    edit.putBoolean("SaveMainMenuDisplayFlag-IsMenuShown", false);
                }

            } else {
                edit.putBoolean("SaveLoadPermission-IsAllowed", false);
                edit.putBoolean("SaveDeliverPermission-IsAllowed", true);
                edit.putBoolean("SaveSortPermission-IsAllowed", false);
                edit.putBoolean("SaveWillCallPermission-IsAllowed", false);
                edit.putBoolean("SaveMainMenuDisplayFlag-IsMenuShown", false);
            }
        }
    
    }
}
