package cz.pb.hce.test_tool.nfc_hce;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cz.pb.hce.test_tool.emv_commons.model.apdu.ApduResult;
import cz.pb.hce.test_tool.nfc_hce.builder.CardTemplateBuilder;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceErrorCategory;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceState;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceType;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplate;
import cz.pb.hce.test_tool.nfc_hce.service.CardService;

import java.io.File;

/**
 * This class is a NFC Card Service Factory single ton.<br>
 * It should be used to instantiate card service based on selected CardServiceType.<br>
 *
 * @see HceService
 * @see CardService
 * @see CardTemplate
 */
public enum CardServiceFactory {

    // enum single ton pattern
    INSTANCE;

    // shared preferences constants
    public static final String KEY_CARD_SERVICE_TYPE = "keyCardServiceType";
    /**
     * Holds the template file name, resolved against the directory from the service type's path
     * resource.
     */
    public static final String KEY_CARD_TEMPLATE = "keyCardTemplate";

    // broadcast constants
    public static final String HCE_SERVICE_CONFIG = "cz.pb.hce.test_tool.HCE_SERVICE_CONFIG";
    public static final String HCE_SERVICE_INFO = "cz.pb.hce.test_tool.HCE_SERVICE_INFO";
    public static final String HCE_SERVICE_HISTORY = "cz.pb.hce.test_tool.HCE_SERVICE_HISTORY";
    public static final String HCE_SERVICE_ERROR = "cz.pb.hce.test_tool.HCE_SERVICE_ERROR";

    // broadcast extras constants
    public static final String EXTRA_CARD_TEMPLATE = "extraCardTemplate";
    public static final String EXTRA_CARD_SERVICE_STATE = "extraCardServiceState";
    public static final String EXTRA_CARD_SERVICE_ERROR_CATEGORY = "extraCardServiceErrorCategory";
    public static final String EXTRA_APDU_RESULT = "extraApduResult";
    public static final String EXTRA_ERROR_MESSAGE = "extraErrorMessage";

    // constants
    private static final int EMPTY_BUFFER = 0;

    // attributes
    private Context context;
    private SharedPreferences sharedPreferences;
    private CardServiceType cardServiceType;
    private CardTemplate cardTemplate;

    /**
     * Gets card service type.
     *
     * @return <code>CardServiceType</code> or <code>null</code> if not configured properly
     */
    public CardServiceType getCardServiceType() {
        return cardServiceType;
    }

    /**
     * Card service factory configuration.<br>
     * It checks if NFC device and HCE support is present and asynchronously loads shared preferences and card service.
     *
     * @param context Context
     * @see SharedPreferences
     * @see CardService
     */
    public void configure(Context context) {
        this.context = context;
        // When NFC or HCE is unavailable, nothing is loaded and the type and template keep their
        // earlier values, so isConfigured may stay false.
        if (isNfcReady(this.context)) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            // Loading runs asynchronously, so isConfigured remains false until the task sets both
            // the service type and the template.
            new ConfigurationTask().execute();
        }
    }

    /**
     * Checks if card service factory is properly configured.<br>
     *
     * @return <code>boolean</code>
     */
    public boolean isConfigured() {
        // Both values are needed because processApdu reads the service type and passes the
        // template to the card service.
        return (cardServiceType != null && cardTemplate != null);
    }

    /**
     * Card APDU commands processing.<br>
     *
     * @param commandApdu command APDU as <code>byte[]</code>
     * @return <code>ApduResult</code> or <code>null</code> in case of error
     */
    public ApduResult processApdu(byte[] commandApdu) {
        // result
        ApduResult result = null;
        // An empty or null command is answered with a null result, which callers turn into an
        // empty response.
        if (commandApdu != null && commandApdu.length != EMPTY_BUFFER) {
            try {
                // get card service class based on card type
                Class<? extends CardService> cardServiceClazz = cardServiceType.getCardService();

                // prepare code and handle responses based on card state and card application status
                CardService cardService = cardServiceClazz.newInstance();
                result = cardService.process(cardTemplate, commandApdu);
                // An incomplete result is still returned to the caller after the error broadcast,
                // so callers must null-check its parts.
                if (result == null
                        || result.getCommandApdu() == null ||
                        result.getResponseApdu() == null) {
                    sendServiceErrorBroadcast(context, CardServiceErrorCategory.APDU, R.string.error_message_invalid_apdu_process_result, result);
                }
            } catch (Exception e) {
                sendServiceErrorBroadcast(context, CardServiceErrorCategory.APDU, R.string.error_message_cannot_instantiate_card_service);
            }
        } else {
            sendServiceErrorBroadcast(context, CardServiceErrorCategory.APDU, R.string.error_message_empty_command_apdu);
        }
        return result;
    }

    /**
     * Sends service error broadcast.
     *
     * @param context              Context
     * @param type                 error <code>CardServiceErrorCategory</code> type
     * @param errorMessage         error message as <code>String</code>
     * @param commandResultWrapper command result wrapper <code>ApduResult</code>
     */
    public static void sendServiceErrorBroadcast(Context context, CardServiceErrorCategory type, String errorMessage,
                                                 ApduResult commandResultWrapper) {
        Intent intent = new Intent(HCE_SERVICE_ERROR);
        intent.putExtra(EXTRA_CARD_SERVICE_ERROR_CATEGORY, type);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        intent.putExtra(EXTRA_APDU_RESULT, commandResultWrapper);
        // Restricting the package keeps these broadcasts inside this application.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Sends service error broadcast.
     *
     * @param context              Context
     * @param type                 error <code>CardServiceErrorCategory</code> type
     * @param errorMessageId       error message as resource id
     * @param commandResultWrapper command result wrapper <code>ApduResult</code>
     */
    public static void sendServiceErrorBroadcast(Context context, CardServiceErrorCategory type, int errorMessageId,
                                                 ApduResult commandResultWrapper) {
        sendServiceErrorBroadcast(context, type, context.getString(errorMessageId), commandResultWrapper);
    }

    /**
     * Sends service error broadcast.
     *
     * @param context      Context
     * @param type         error <code>CardServiceErrorCategory</code> type
     * @param errorMessage error message as <code>String</code>
     */
    public static void sendServiceErrorBroadcast(Context context, CardServiceErrorCategory type, String errorMessage) {
        sendServiceErrorBroadcast(context, type, errorMessage, null);
    }

    /**
     * Sends service error broadcast.
     *
     * @param context        Context
     * @param type           error <code>CardServiceErrorCategory</code> type
     * @param errorMessageId error message as resource id
     */
    public static void sendServiceErrorBroadcast(Context context, CardServiceErrorCategory type, int errorMessageId) {
        sendServiceErrorBroadcast(context, type, context.getString(errorMessageId), null);
    }

    /**
     * Sends CardService state broadcast.
     *
     * @param context     Context
     * @param state       CardService <code>CardServiceState</code>
     * @param historyMode boolean flag to send the broadcast as history instead of info
     */
    public static void sendServiceStateBroadcast(Context context, CardServiceState state, boolean historyMode) {
        // A null state only adds an error broadcast; an info or history intent with a null state
        // extra is still sent afterwards.
        if (state == null) {
            sendServiceErrorBroadcast(context, CardServiceErrorCategory.CARD_SERVICE, R.string.error_message_invalid_broadcast_service_state);
        }

        Intent intent;
        if (historyMode) {
            intent = new Intent(HCE_SERVICE_HISTORY);
        } else {
            intent = new Intent(HCE_SERVICE_INFO);
        }
        intent.putExtra(EXTRA_CARD_SERVICE_STATE, state);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Sends APDU result broadcast.
     *
     * @param context     Context
     * @param result      APDU processing result <code>ApduResult</code>
     * @param historyMode boolean flag to send the broadcast as history instead of info
     */
    public static void sendServiceApduResultBroadcast(Context context, ApduResult result, boolean historyMode) {
        // As with state broadcasts, a null result only adds an error broadcast and the APDU
        // broadcast is still sent.
        if (result == null) {
            sendServiceErrorBroadcast(context, CardServiceErrorCategory.CARD_SERVICE, R.string.error_message_invalid_broadcast_service_result);
        }

        Intent intent;
        if (historyMode) {
            intent = new Intent(HCE_SERVICE_HISTORY);
        } else {
            intent = new Intent(HCE_SERVICE_INFO);
        }
        intent.putExtra(EXTRA_CARD_SERVICE_STATE, CardServiceState.PROCESS);
        intent.putExtra(EXTRA_APDU_RESULT, result);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Sends card template broadcast.
     *
     * @param context      Context
     * @param cardTemplate <code>CardTemplate</code>
     * @see CardTemplate
     */
    public static void sendServiceCardTemplateBroadcast(Context context, CardTemplate cardTemplate) {
        Intent intent = new Intent(HCE_SERVICE_CONFIG);
        intent.putExtra(EXTRA_CARD_TEMPLATE, cardTemplate);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Checks if NFC device and HCE is ready on target device.<br>
     * Broadcasts error message in case HCE or NFC is not supported or device doesn't have NFC chip.
     *
     * @param context Context
     * @return <code>boolean</code>
     */
    public static boolean isNfcReady(Context context) {
        // result
        boolean result = false;

        // check nfc chip support
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter == null) {
            sendServiceErrorBroadcast(context, CardServiceErrorCategory.DEVICE, R.string.error_message_nfc_not_supported);
        }
        // check android version to support HCE
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // check if NFC is enabled
            if (nfcAdapter.isEnabled()) {
                // check HCE service
                if (setDefaultService(context)) {
                    result = true;
                } else {
                    sendServiceErrorBroadcast(context, CardServiceErrorCategory.DEVICE, R.string.error_message_hce_not_supported);
                }
            } else {
                sendServiceErrorBroadcast(context, CardServiceErrorCategory.DEVICE, R.string.error_message_nfc_disabled);
            }
        } else {
            sendServiceErrorBroadcast(context, CardServiceErrorCategory.DEVICE, R.string.error_message_nfc_hce_not_supported);
        }
        return result;
    }

    /**
     * Checks the default HCE payment service and asks the user to change it if needed.
     *
     * @param context Context
     * @return <code>boolean</code>
     */
    @SuppressWarnings("ResourceType")
    public static boolean setDefaultService(Context context) {
        // result
        boolean result = false;
        // CardEmulation.getInstance throws when the device lacks the HCE feature, so any exception
        // here means HCE is unsupported.
        try {
            // check if this service is the default payment service
            CardEmulation cardEmulation = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(context));
            ComponentName cn = new ComponentName(context, HceService.class);
            // When another payment service is the default, the system chooser is opened but true
            // is still returned; the switch itself is not confirmed.
            if (!cardEmulation.isDefaultServiceForCategory(cn, CardEmulation.CATEGORY_PAYMENT)) {
                Intent intent = new Intent();
                intent.setAction(CardEmulation.ACTION_CHANGE_DEFAULT);
                intent.putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT);
                intent.putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, cn);
                // The context may be a service or application context, and startActivity from
                // those needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            result = true;
        } catch (Exception e) {
            // HCE not available, result stays false
        }
        return result;
    }

    /**
     * Async Task to load user settings for card service and card template.<br>
     */
    private class ConfigurationTask extends AsyncTask<Void, Void, Void> {

        /**
         * Async Task Do In Background processing.<br>
         *
         * @return <code>Void</code>
         * @see AsyncTask
         */
        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Void... params) {
            // get card service type
            String sCardServiceType = sharedPreferences.getString(KEY_CARD_SERVICE_TYPE, null);
            // Both a missing value and an empty stored value count as no selection.
            if (TextUtils.isEmpty(sCardServiceType)) {
                cardServiceType = null;
                sendServiceErrorBroadcast(context, CardServiceErrorCategory.CARD_SERVICE, R.string.error_message_empty_card_service_type);
            } else {
                try {
                    // valueOf throws for names that match no constant, for example after a type
                    // has been renamed, so that case is mapped to null and reported as unknown.
                    cardServiceType = CardServiceType.valueOf(sCardServiceType);
                } catch (IllegalArgumentException e) {
                    // unknown stored type name
                    cardServiceType = null;
                }
                if (cardServiceType == null) {
                    sendServiceErrorBroadcast(context, CardServiceErrorCategory.CARD_SERVICE, R.string.error_message_unknown_card_service_type);
                } else {
                    // get card template name
                    String sCardTemplate = sharedPreferences.getString(KEY_CARD_TEMPLATE, null);
                    if (TextUtils.isEmpty(sCardTemplate)) {
                        // The template is cleared so isConfigured stays false when no template is
                        // selected.
                        cardTemplate = null;
                        sendServiceErrorBroadcast(context, CardServiceErrorCategory.CARD_TEMPLATE, R.string.error_message_no_card_template);
                    } else {
                        try {
                            // get card template file
                            File cardTemplateFile =
                                    new File(context.getString(cardServiceType.getCardTemplatePathResId()), sCardTemplate);

                            // build card template using card template and card builders
                            Class<? extends CardTemplateBuilder> cardTemplateBuilderClazz =
                                    cardServiceType.getCardTemplateBuilder();
                            CardTemplateBuilder builder = cardTemplateBuilderClazz.newInstance();
                            // A null template from the builder sends no broadcast, and
                            // isConfigured stays false.
                            cardTemplate = builder.build(context, cardTemplateFile, cardServiceType.getCardBuilder());
                            if (cardTemplate != null) {
                                sendServiceCardTemplateBroadcast(context, cardTemplate);
                            }
                        } catch (Exception e) {
                            // A failing builder leaves no template, as the type may have changed.
                            cardTemplate = null;
                            sendServiceErrorBroadcast(context, CardServiceErrorCategory.CARD_TEMPLATE, R.string.error_message_cannot_instantiate_card_template);
                        }
                    }
                }
            }
            return null;
        }
    }
}
