/*
 * Decides whether an incoming push intent passes three checks and turns its extras into display
 * text. preProcessMXNotification runs the checks in a fixed order: the "belrazo" extra is present,
 * the action loc key is non-empty and the board id passes a comparison with the logged-in profile,
 * and the user_id extra matches the current user. generateNotificationMessage maps the action loc
 * key to one localized string template, fills it from the arg1 to arg4 extras, and lets a
 * non-empty body extra take precedence; the public text methods delegate to it. A separate helper
 * cancels a posted notification through the id recorded for a binder. The class keeps no mutable
 * state, and the user identity and Context come from SdkDelegate.
 */
package com.belrazo.sdk.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BrandedContextWrapper;
import com.belrazo.binder.ui.notification.NotificationIds;
import com.belrazo.binder.ui.util.SipAddressParser;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();
    /**
     * Intent extra key for the board id that isValidBelrazoMessage compares with the logged-in
     * profile's board id.
     */
    public static final String BINDER_ID = "board_id";
    public static final String SESSION_KEY = "session_key";
    /**
     * Intent extra key for the short code that selects both the numeric type in
     * getValidNotificationType and the template in generateNotificationMessage.
     */
    public static final String ACTION_LOC_KEY = "action_loc_key";

    public static boolean isValidRemoteNotification(Intent intent) {
        Log.d(TAG, "isValidRemoteNotification called.");
        // Pure delegation, so this returns exactly what the three-step check in
        // preProcessMXNotification returns.
        return preProcessMXNotification(intent);
    }

    public static String getNotificationMessageText(Context context, Intent data) {
        Log.d(TAG, "getNotificationMessageText called.");
        // Goes through getMXNotificationText to generateNotificationMessage, so all three public
        // text methods return the same string, including null for unknown keys.
        return getMXNotificationText(context, data);
    }

    /**
     * Returns 200 for message notifications (action loc key starting with "M"),
     * 100 for any other key and 0 when there is no action loc key.
     */
    public static int getValidNotificationType(Intent data) {
        Log.d(TAG, "getValidNotificationType() called.");
        Bundle extra = data.getExtras();
        String loc = extra.getString(ACTION_LOC_KEY);
        if (loc == null) {
            return 0;
        }
        // The test is case-sensitive and looks only at the first character: "MIA" or "MRA" gives
        // 200, while "GIA", "BIA" or "mia" gives 100.
        if (loc.startsWith("M")) {
            return 200;
        } else {
            return 100;
        }
    }

    public static String getMXNotificationText(Context context, Intent data) {
        // Thin alias that adds nothing to generateNotificationMessage.
        return generateNotificationMessage(context, data);
    }


    public static String generateNotificationMessage(Context context, Intent intent) {
        // Stays null unless one key branch below assigns it, which is how an unknown key reaches
        // the caller as null.
        String messageText = null;
        // Every template below is resolved through this wrapper rather than the raw Context passed
        // in.
        BrandedContextWrapper wrapper = new BrandedContextWrapper(context, null);
        if (intent == null) {
            return null;
        }

        // A non-empty body wins outright and no key is consulted; an empty or missing body falls
        // through to the key-based templates.
        String body = intent.getStringExtra("body");
        if (!TextUtils.isEmpty(body)) {
            return body;
        }

        // The comparisons below are written as "literal".equals(locKey), so a missing key matches
        // no branch and the method returns null instead of throwing.
        String locKey = intent.getStringExtra(NotificationHelper.ACTION_LOC_KEY);
        // The else-if chains and the standalone if blocks that follow never overlap, because every
        // literal compared in this method is distinct, so at most one template is assigned for a
        // given key.
        if ("GIA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.Msg_Team_Invitation, param1, param2);

        } else if ("MIA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.MIM, param1);
        } else if ("MAA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            String param3 = intent.getStringExtra("arg3");
            messageText = wrapper.getString(R.string.MAM, param1, param2, param3);
        } else if ("MCA".equals(locKey)) {
            String param2 = intent.getStringExtra("arg2");
            String param3 = intent.getStringExtra("arg3");
            // Placeholders are positional and not tied to the extra's index: for MCA the first
            // placeholder receives arg2, so arg2 = "Sales" formats R.string.MCM with "Sales".
            messageText = wrapper.getString(R.string.MCM, param2);
        } else if ("MDA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            String param3 = intent.getStringExtra("arg3");
            messageText = wrapper.getString(R.string.MDM, param1, param2, param3);
        } else if ("MUA".equals(locKey)) {
            String param2 = intent.getStringExtra("arg2");
            String param3 = intent.getStringExtra("arg3");
            messageText = wrapper.getString(R.string.MUM, param2, param3);
        } else if ("MVA".equals(locKey) || "MHA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            String param3 = intent.getStringExtra("arg3");
            messageText = wrapper.getString(R.string.MVM, param1, param2, param3);
        } else if ("SFA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.SFM, param1);
        } else if ("SAA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.SAM, param1, param2);
        } else if ("SHA".equals(locKey)) {
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.SHM, param2);
        } else if ("SSA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.SSM, param1, param2);
        } else if ("SCA".equals(locKey)) {
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.SCM, param2);
        } else if ("SDA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.SDM, param1, param2);
        } else if ("SEA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.SEM, param1, param2);
        } else if ("SGA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.SGM, param1);
        }

        // Name fallback order: arg1 first, then the name parsed from the SIP address in the
        // request extra, then the Unknown string. Each fallback is used only when
        // the value before it is empty.
        if ("ACA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            if (StringUtils.isEmpty((CharSequence) param1)) {
                // Example: with arg1 empty and a request whose first call log's peer sip_address
                // parses to name "X", the text is Call_from formatted with "X"; if the parser
                // yields no name or username, the Unknown string is used.
                param1 = getNameFromSipAddress(intent);
            }
            if (StringUtils.isEmpty((CharSequence) param1)) {
                param1 = wrapper.getString(R.string.Unknown);
            }
            messageText = wrapper.getString(R.string.Call_from, param1);
        }

        if ("BEA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.BEM, param1);
        }


        // Several T-prefixed keys reuse templates from the F-prefixed keys further down: TCRA and
        // FCRA both use FCRM, TASA and FASA use FASM, TCPA and FCPA use FCPM, TRPA and FRPA use
        // FRPM, TRMA and FRMA use FRMM, and TDAA and FDAA use FDAM.
        if ("TCRA".equals(locKey)) {
            //FCR
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.FCRM, param1);
        } else if ("TUPA".equals(locKey)) {
            //FUP
            String param1 = intent.getStringExtra("arg1");
            String param3 = intent.getStringExtra("arg3");
            messageText = wrapper.getString(R.string.TUPM, param1, param3);
        } else if ("TDLA".equals(locKey)) {
            //FDL
            String param1 = intent.getStringExtra("arg1");
            String param3 = intent.getStringExtra("arg3");
            messageText = wrapper.getString(R.string.TDLM, param1, param3);
        } else if ("TASA".equals(locKey)) {
            //FAS
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.FASM, param1);
        } else if ("TDDA".equals(locKey)) {
            //FDD
            String param1 = intent.getStringExtra("arg1");
            String param3 = intent.getStringExtra("arg3");
            messageText = wrapper.getString(R.string.TDDM, param1, param3);
        } else if ("TCPA".equals(locKey)) {
            //FCP
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.FCPM, param1);
        } else if ("TCMA".equals(locKey)) {
            //TCM
            String param1 = intent.getStringExtra("arg1");
            String param3 = intent.getStringExtra("arg3");
            messageText = wrapper.getString(R.string.TCMM, param1, param3);
        } else if ("TATA".equals(locKey)) {
            //FAT
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.TATM, param1);
        } else if ("TRMA".equals(locKey)) {
            //FRM
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.FRMM, param2);
        } else if ("TRPA".equals(locKey)) {
            //FRP
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.FRPM, param1);
        } else if ("TDAA".equals(locKey)) {
            //FDA
            String param2 = intent.getStringExtra("arg2");
            // The value read here comes from arg4 even though the variable is named param3; it
            // only gates the branch and is not placed in the text.
            String param3 = intent.getStringExtra("arg4");
            // The FDAM text is produced only when TimeUtils.parse returns non-null for arg4;
            // otherwise messageText stays null and the method returns null for this key.
            if (TimeUtils.parse(param3) != null) {
                messageText = wrapper.getString(R.string.FDAM, param2);
            }
        }

        if ("BIA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            // From here on, each key has its own if block, and the result is still a single
            // assignment because the literals are distinct.
            messageText = wrapper.getString(R.string.BIM, param1);
        }
        if ("BDA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.BDM, param1, param2);
        }
        if ("BJA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.BJM, param1, param2);
        }
        if ("BLA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.BLM, param1, param2);
        }
        if ("CIA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.CIM, param1);
        }
        if ("BCA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.BCM, param1, param2);
        }
        if ("BAA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.BAM, param1);
        }

        if ("BFA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.BFM, param1);
        }
        if ("BFDA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            // BFDA passes arg1 then arg2 to BFDM, while BFA above passes only arg1 to BFM.
            messageText = wrapper.getString(R.string.BFDM, param1, param2);
        }
        if ("BPA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.BPM, param1);
        }
        if ("BVA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.BVM, param1);
        }
        if ("BMA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.BMM, param1);
        }

        if ("BNA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.BNM, param1);
        }

        if ("PA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            // The key here is the two-letter "PA", which does not collide with "PAA", "PDA" or
            // "PCA" because equals compares whole strings.
            messageText = wrapper.getString(R.string.PM, param1);
        }
        if ("PDA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.PDM, param1, param2);
        }
        if ("PCA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.PCM, param1, param2);
        }
        if ("PAA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.PAM, param1);
        }
        if ("TIA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.TIM, param1);
        }
        if ("TAA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.TAM, param1);
        }
        if ("CJA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.CJM, param1);
        }
        if ("CLA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.CLM, param1);
        }
        if ("CDA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.CDM, param1);
        }
        if ("LSA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.LSM, param1);
        }
        if ("PPA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            // PPA and FRA both pass arg1 then arg2 to their templates.
            messageText = wrapper.getString(R.string.PPM, param1, param2);
        } else if ("FRA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.FRM, param1, param2);
        } else if ("FRAA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            // FRAA is formatted with the BAM template, the same resource the BAA block uses, so
            // both keys give the same text for the same arg1.
            messageText = wrapper.getString(R.string.BAM, param1);
        } else if ("FAA".equals(locKey)) {
            //FA
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.FAM, param1);
        } else if ("FPA".equals(locKey)) {
            //FP
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.FPM, param1);
        } else if ("FCA".equals(locKey)) {
            //FC
            String param1 = intent.getStringExtra("arg1");
            messageText = wrapper.getString(R.string.FCM, param1);
        } else if ("FDDA".equals(locKey)) {
            //FDD
            String param1 = intent.getStringExtra("arg1");
            String param3 = intent.getStringExtra("arg3");
            messageText = wrapper.getString(R.string.FDDM, param1, param3);
        } else if ("FDAA".equals(locKey)) {
            //FDA
            String param2 = intent.getStringExtra("arg2");
            String param3 = intent.getStringExtra("arg4");
            // Same gate as TDAA: if arg4 does not parse, no text is produced and null is returned.
            if (TimeUtils.parse(param3) != null) {
                messageText = wrapper.getString(R.string.FDAM, param2);
            }
        }


        //AFCR
        if ("FCRA".equals(locKey)) {
            //FCR
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.FCRM, param1);
        } else if ("FASA".equals(locKey)) {
            //FAS
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.FASM, param1);
        } else if ("FRMA".equals(locKey)) {
            //FRM
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.FRMM, param2);
        } else if ("FCPA".equals(locKey)) {
            //FCP
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.FCPM, param1);
        } else if ("FRPA".equals(locKey)) {
            //FRP
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.FRPM, param1);
        } else if ("FTDA".equals(locKey)) {
            //FTD
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            messageText = wrapper.getString(R.string.FTDM, param1);
        }


        if ("PMA".equals(locKey)) {
            // PMA is one of the keys whose template takes no arguments, so no extras are read.
            messageText = wrapper.getString(R.string.PMM);
        }

        if ("MRA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            // MRA places arg2, not arg1, in the first placeholder of MRM.
            messageText = wrapper.getString(R.string.MRM, param2);
        }

        if ("BOA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param2 = intent.getStringExtra("arg2");
            // BOA passes arg1 then arg2 to the owner-transfer template.
            messageText = wrapper.getString(R.string.x_made_you_the_owner_of_x, param1, param2);
        }

        if ("TRAA".equals(locKey)) {
            messageText = wrapper.getString(R.string.TRAM);
        }

        if ("TRSA".equals(locKey)) {
            String param1 = intent.getStringExtra("arg1");
            String param4 = intent.getStringExtra("arg4");
            // TRSA skips arg2 and arg3 and fills its two placeholders from arg1 and arg4.
            messageText = wrapper.getString(R.string.TRSM, param1, param4);
        }

        if ("TRUA".equals(locKey)) {
            String param4 = intent.getStringExtra("arg4");
            // TRUA fills its single placeholder from arg4.
            messageText = wrapper.getString(R.string.TRUM, param4);
        }

        if ("TREA".equals(locKey)) {
            // TREA is formatted from the resource that shares its name and takes no arguments.
            messageText = wrapper.getString(R.string.TREA);
        }

        // Null here means no non-empty body, and either an unmatched key or a TDAA or FDAA key
        // whose arg4 failed to parse.
        return messageText;
    }


    /**
     * Reads the caller name from the request extra, a JSON string shaped like
     * {"object":{"user":{"call_logs":[{"peer":{"sip_address":"..."}}]}}}. Only the first call log
     * is read. The parsed name is preferred over the parsed username, and an empty string is
     * returned when neither passes the non-empty test.
     */
    private static String getNameFromSipAddress(Intent intent) {
        String request = intent.getStringExtra("request");
        Log.i(TAG, "getNameFromSipAddress: request={}", request);

        // A missing or empty request skips parsing and goes straight to the empty-string return.
        if (!StringUtils.isEmpty((CharSequence) request)) {
            JSONObject requestJson = null;
            try {
                // With org.json, getJSONObject, getJSONArray and getString throw JSONException
                // when a key is absent or holds the wrong type, so any gap in the expected shape
                // ends in the catch block below, not in the null checks.
                requestJson = new JSONObject(request);

                if (requestJson != null) {
                    JSONObject objectJson = requestJson.getJSONObject("object");
                    if (objectJson != null) {
                        JSONObject userJson = objectJson.getJSONObject("user");
                        if (userJson != null) {
                            JSONArray callLogs = userJson.getJSONArray("call_logs");
                            // An empty call_logs array leaves the method with the empty string,
                            // not an error.
                            if (callLogs != null && callLogs.length() > 0) {
                                JSONObject callLogJson = callLogs.getJSONObject(0);
                                if (callLogJson != null) {
                                    JSONObject peerJson = callLogJson.getJSONObject("peer");
                                    if (peerJson != null) {

                                        String sipAddress = peerJson.getString("sip_address");
                                        if (!StringUtils.isEmpty((CharSequence) sipAddress)) {
                                            // Only the first call log's peer is parsed; any later
                                            // entries are ignored.
                                            SipAddressParser.ParsedSipAddress parsed = SipAddressParser.parse(sipAddress);
                                            String name = parsed.name;
                                            if (!StringUtils.isEmpty((CharSequence) name)) {
                                                return name;
                                            }
                                            String username = parsed.username;
                                            if (!StringUtils.isEmpty((CharSequence) username)) {
                                                return username;
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // The exception is only printed; control then reaches the empty-string return, so
                // the caller sees the same result as for a missing request.
                e.printStackTrace();
            }
        }

        // An empty string, not null, is what lets the ACA branch apply its StringUtils.isEmpty
        // test and fall back to the Unknown string.
        return "";
    }

    public static void clearNotificationByBinderId(String binderId) {
        // NotificationIds supplies the id recorded for this binder; -1 means none is known, and
        // then nothing is cancelled.
        int notificationId = NotificationIds.getNotificationId(SdkDelegate.getContext(),
                binderId);
        if (notificationId != -1) {
            NotificationManager mNotificationManager = (NotificationManager) SdkDelegate
                    .getContext().getSystemService(
                            Context.NOTIFICATION_SERVICE);
            // Cancels by numeric id alone with no tag, through the system NotificationManager
            // obtained from the SdkDelegate context.
            mNotificationManager.cancel(notificationId);
        }
    }


    public static void cleanup() {

    }

    /**
     * Order matters here. isBelrazoMessage rejects a null intent or missing extras before
     * isMyMessage is reached, and isMyMessage reads the intent without a null check. Returns true
     * only when all three checks pass.
     */
    public static boolean preProcessMXNotification(Intent data) {
        Log.d(TAG, "preProcessMXNotification called.");

        // check if it's Belrazo notification
        if (!isBelrazoMessage(data)) {
            Log.d(TAG, "preProcessMXNotification, not a Belrazo Notification");
            return false;
        }

        // check if it's valid
        if (!isValidBelrazoMessage(data)) {
            Log.d(TAG, "preProcessMXNotification, not a valid Belrazo Notification");
            return false;
        }

        // check if it's belong to me
        if (!isMyMessage(data)) {
            Log.d(TAG, "preProcessMXNotification, not a my Belrazo Notification");
            return false;
        }

        return true;
    }

    /**
     * Any value for the belrazo extra counts, including an empty string. Only its absence rejects
     * the intent.
     */
    public static boolean isBelrazoMessage(Intent data) {
        if (data == null) {
            Log.d(TAG, "isBelrazoMessage, intent is null");
            return false;
        }
        Bundle extra = data.getExtras();
        if (extra == null) {
            Log.d(TAG, "isBelrazoMessage, no extras");
            return false;
        }
        Log.d(TAG, "isBelrazoMessage extras=" + extra);
        String belrazoTag = extra.getString("belrazo", null);
        if (belrazoTag == null) {
            Log.d(TAG, "isBelrazoMessage, not a Belrazo Notification, is_belrazo=" + belrazoTag);
            return false;
        }

        return true;
    }

    public static boolean isValidBelrazoMessage(Intent data) {
        if (data == null) {
            return false;
        }
        Bundle extra = data.getExtras();
        if (extra == null) {
            return false;
        }

        // Both values come from the same extras bundle; getStringExtra is another way to read it.
        String loc = extra.getString(ACTION_LOC_KEY);
        String boardId = data.getStringExtra(BINDER_ID);

        // A missing or empty loc key rejects the intent, so any intent that passes carries a key
        // that getValidNotificationType and generateNotificationMessage can act on.
        if (TextUtils.isEmpty(loc)) {
            return false;
        }

        // The profile may be null, and the check below only consults it when it is present.
        UserBoard profile = SdkDelegate.getInstance().getUserProfile();

        // also check if it's belong to logged in user's binder
        if (!TextUtils.isEmpty(boardId)) {
            // The intent is rejected only when board_id is non-empty, a profile exists, and the
            // two board ids are equal; an empty board_id, a null profile or a different board id
            // all lead to true.
            if (profile != null && TextUtils.equals(boardId, profile.getBoardId())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Accepts an intent with no user_id extra, or one whose user_id matches
     * SdkDelegate.getUserId(). Precondition: data is non-null, which preProcessMXNotification
     * ensures by calling isBelrazoMessage first.
     */
    public static boolean isMyMessage(Intent data) {
        // check if it's belong to me
        String userId = data.getStringExtra("user_id");
        // isEmpty is evaluated first, so equals is reached only with a non-null userId; if
        // SdkDelegate.getUserId() returns null, equals gives false and the intent is rejected.
        if (TextUtils.isEmpty(userId) || userId.equals(SdkDelegate.getUserId())) {
            return true;
        } else {
            Log.w(TAG, "Get message didn't belong to current logged in user.");
            return false;
        }
    }
}
