package cz.pb.hce.test_tool.nfc_hce;

import android.content.Context;
import android.os.AsyncTask;

import cz.pb.hce.test_tool.emv_commons.model.apdu.Apdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ApduResult;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ResponseApdu;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceErrorCategory;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceState;
import cz.pb.hce.test_tool.nfc_hce.reader.CardReader;

/**
 * This class is a NFC Card Reader Factory single ton.<br>
 * It should be used to instantiate relevant CardReader implementation based on selected CardServiceType.<br>
 * It also holds card reader asynchronous task.
 */
@Deprecated
public enum CardReaderFactory {

    // enum single ton pattern
    INSTANCE;

    /**
     * Card reader process.<br>
     * This method is public service entry for card reader.<br>
     * It creates new AsyncTask to process card reader request.
     *
     * @param context Context
     */
    public void read(Context context) {
        // Each call starts a separate task with its own factory reference, so concurrent reads do
        // not share the field cleared in onPostExecute.
        new ReaderTask(context).execute();
    }

    /**
     * Card Reader Task
     */
    private class ReaderTask extends AsyncTask<Void, Void, Boolean> {

        // constants
        private final Context context;

        // attributes
        private CardServiceFactory cardServiceFactory;

        /**
         * Constructor
         *
         * @param context Context
         */
        public ReaderTask(Context context) {
            this.context = context;
        }

        /**
         * Async Task On Pre Execute processing.<br>
         *
         * @see AsyncTask
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The field starts null, so setup and the CREATE broadcast happen once per task;
            // configure only starts a background load, so the factory may still be unconfigured
            // when doInBackground runs.
            if (cardServiceFactory == null) {
                cardServiceFactory = CardServiceFactory.INSTANCE;
                if (!cardServiceFactory.isConfigured()) {
                    cardServiceFactory.configure(context);
                }
                CardServiceFactory.sendServiceStateBroadcast(context, CardServiceState.CREATE, false);
            }
        }

        /**
         * Async Task Do In Background processing.<br>
         *
         * @param params <code>Void[]</code>
         * @return <code>Boolean</code>
         * @see AsyncTask
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // result
            boolean processed = false;
            try {
                // create card reader process listener
                final CardReader.OnProcessListener processListener = new CardReaderProcessed();

                // create card reader instance
                final CardReader cardReader = cardServiceFactory.getCardServiceType().getCardReader().getDeclaredConstructor(CardReader.OnProcessListener.class).newInstance(processListener);

                // start card reader
                cardReader.process();

                // on success processed flag is set to true
                processed = true;
            } catch (Exception e) {
                // Any failure, including a null card service type or a reader class without a
                // constructor taking OnProcessListener, is reported under this one message and
                // leaves processed false.
                CardServiceFactory.sendServiceErrorBroadcast(context, CardServiceErrorCategory.CARD_READER, R.string.error_message_cannot_instantiate_card_reader);
            }
            return processed;
        }

        /**
         * Async Task On Post Execute processing.<br>
         *
         * @see AsyncTask
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // Clearing the field here means any APDU callback that arrives after completion would
            // hit a null factory.
            super.onPostExecute(result);

            // clear card service factory
            cardServiceFactory = null;

            // on success broadcast service destroy
            if (result) {
                // DESTROY is broadcast only after a successful process(); a failed read sends only
                // the error broadcast.
                CardServiceFactory.sendServiceStateBroadcast(context, CardServiceState.DESTROY, false);
            }
        }

        // inner class implementation of CardReaderProcessListener
        private class CardReaderProcessed implements CardReader.OnProcessListener {

            /**
             * APDU processing results returned from card reader process.
             *
             * @param commandApdu command APDU
             * @return response APDU or <code>null</code>
             */
            @Override
            public byte[] onApdu(byte[] commandApdu) {
                // result
                byte[] responseApdu = Apdu.EMPTY_BUFFER;
                // process command APDU
                long responseDurationNanos = System.nanoTime();
                // Timing covers only the factory call, so broadcast time is not counted in the
                // recorded duration.
                ApduResult result = cardServiceFactory.processApdu(commandApdu);
                responseDurationNanos = System.nanoTime() - responseDurationNanos;
                // response APDU
                if (result != null) {
                    result.setResponseDurationNanos(responseDurationNanos);
                    ResponseApdu response = result.getResponseApdu();
                    if (response != null) {
                        responseApdu = response.getByteArray();
                        // Only a result with response bytes is broadcast; otherwise the reader
                        // receives the empty buffer or null.
                        if (responseApdu != null) {
                            // send broadcast
                            CardServiceFactory.sendServiceApduResultBroadcast(context, result, false);
                        }
                    }
                }
                return responseApdu;
            }
        }
    }
}
