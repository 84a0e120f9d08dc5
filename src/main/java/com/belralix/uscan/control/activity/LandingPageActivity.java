/*
 * Drives the home screen around a single connection status code. updateConnectedState asks
 * ConnectionManager for a connection attempt, and the delegate's connectionAttemptComplete stores
 * the reported code. A fade-out then swaps the connect container between the connected view and a
 * code-specific prompt, and a fade-in shows it again. The connect button acts on the stored code:
 * it can open the Bluetooth screens, device selection, or the firmware or naming dialogs, and
 * their callbacks here restart the attempt. The delegate is registered only from onResume to
 * onPause, and isConnectionPromptDialogOpen stops onPostResume from starting another attempt while
 * a prompt is up.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.dialog.NameDeviceDialogFragment;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.fragment.dialog.UScanSingleButtonAlertDialogFragment;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.VCIDeviceUtils;
import com.belralix.vcicomm.entities.UScanDevice;
import com.belralix.uscan.model.ConnectionActivityState;

/**
 * Displays the uSCAN connection state and guides the user through resolving
 * connection issues (Bluetooth, pairing, device selection, firmware updates, naming).
 */
public class LandingPageActivity extends RebrandVciActivityBase implements
        Animation.AnimationListener,
        NameDeviceDialogFragment.NameDeviceDialogListener,
        UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener,
        UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener
 {

    /**
     * Fragment tags; the dismissal callbacks compare them case-insensitively to decide whether to
     * retry the connection, defer an update, or do nothing.
     */
    private static final String NAME_DEVICE_DIALOG_TAG = "NAME_DEVICE_DIALOG_TAG";
    private static final String UNCONNECTED_DEVICE_DIALOG_TAG = "UNCONNECTED_DEVICE_DIALOG_TAG";
    private static final String UPDATE_FIRMWARE_AVAILABLE_DIALOG_TAG = "UPDATE_FIRMWARE_AVAILABLE_DIALOG_TAG";
    private static final String UPDATE_FIRMWARE_REQUIRED_DIALOG_TAG = "UPDATE_FIRMWARE_REQUIRED_DIALOG_TAG";
    private static final String UPDATE_FIRMWARE_COMPLETE_DIALOG_TAG = "UPDATE_FIRMWARE_COMPLETE_DIALOG_TAG";
    /**
     * Request code sent with the system Bluetooth settings intent from onConnectDeviceClick.
     */
    private static final int SHOW_BLUETOOTH_SETTINGS_ACTIVITY = 118;
    private View connectContainer, deviceNameContainer;
    private TextView connectHeaderText, connectSubheaderText, deviceNameValue;
    private Button connectButton;
    private ImageView disconnectedIcon, connectedIcon;
    /**
     * Only fadeOut has this activity as its listener, so only its end triggers the view swap in
     * onAnimationEnd.
     */
    private Animation fadeOut, fadeIn;

    private DeviceStore deviceStore;

    /**
     * isConnectionPromptDialogOpen is true while a prompt that this screen listens to is open, and
     * blocks new connection attempts from onPostResume.
     */
    private boolean isConnectionPromptDialogOpen, isFirmwareUpdatePendingConnectionCancel, isPostUpdateReconnectPending, showInitialAlert;
    /**
     * Added to the manager in onResume and removed in onPause, so this screen receives connection
     * callbacks through it only between those two calls.
     */
    private LandingPageConnectionManagerDelegate connectionDelegate;
    /**
     * Last code reported to the delegate; onConnectDeviceClick, displayConnectView and
     * onAnimationEnd all branch on it.
     */
    private int lastConnectionAttemptResponseCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) return;

        setContentView(R.layout.activity_landing_page);

        connectContainer = findViewById(R.id.landing_page_connect_uscan_container);
        connectHeaderText = (TextView) findViewById(R.id.landing_page_connect_uscan_header_text);
        connectSubheaderText = (TextView) findViewById(R.id.landing_page_connect_uscan_subheader_text);
        connectButton = (Button) findViewById(R.id.landing_page_button_connect);
        deviceNameContainer = findViewById(R.id.landing_page_device_name_container);
        // Stays hidden until displayConnectedView shows it.
        deviceNameContainer.setVisibility(View.GONE);
        deviceNameValue = (TextView) findViewById(R.id.landing_page_device_name_value);
        disconnectedIcon = (ImageView) findViewById(R.id.landing_page_uscan_unconnected_image);
        connectedIcon = (ImageView) findViewById(R.id.landing_page_uscan_connected_image);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOut.setAnimationListener(this);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        // Gather all the resources required for this activity
        deviceStore = DeviceStore.getDeviceStore(this);
        // Assigned to the inherited connectionManager field that the rest of this class uses.
        connectionManager = ConnectionManager.getManager(this);
        connectionDelegate = new LandingPageConnectionManagerDelegate();

        // Define member variables; start out in the "no connected dongle" state
        lastConnectionAttemptResponseCode = 3;
        isConnectionPromptDialogOpen = false;
        isFirmwareUpdatePendingConnectionCancel = false;
        isPostUpdateReconnectPending = false;

        // If the activity was launched with a what's-new message, show it once
        showInitialAlert = savedInstanceState == null && getIntent().hasExtra("WHATS_NEW_KEY");
    }

    @Override
    protected void onPause() {
        super.onPause();

        connectionManager.removeDelegate(connectionDelegate);
    }

    @Override
    protected void onResume() {
        super.onResume();

        connectionManager.addDelegate(connectionDelegate);

        // If the activity was launched with a what's-new message, show it once
        if (showInitialAlert) {
            // Cleared before showing, so later resumes of the same instance skip the message. The
            // extra is checked again here because the flag only records that it existed at
            // creation.
            showInitialAlert = false;
            Intent intent = getIntent();
            if (intent.hasExtra("WHATS_NEW_KEY")) {
                // This String overload is not overridden in this class, so
                // isConnectionPromptDialogOpen is left as it was, and onPostResume may still start
                // a connection attempt while the message is showing.
                showSingleButtonDialog(intent.getStringExtra("WHATS_NEW_KEY"), "WHATS_NEW_KEY", null);
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The isConnectionPromptDialogOpen and isAddVehicleDialogOpen extra conditions exist to prevent double-opening of dialogs after rotation
        if (!isConnectionPromptDialogOpen && !isAddVehicleDialogOpen) {
            updateConnectedState();
        }
    }

    @Override
    protected boolean wasActivityResultHandled(int requestCode, int resultCode, Intent data) {

        boolean resultWasHandled = super.wasActivityResultHandled(requestCode, resultCode, data);

        // Only results the base class handled count here. Result codes 2 and 4 then move on to
        // VehicleProfileActivity, which also finishes this screen.
        if (resultWasHandled && (resultCode == 2 || resultCode == 4)) {
            navigateToVehicleProfile();
        }

        return resultWasHandled;
    }

    public void onConnectDeviceClick(View view) {

        Log.d("gana", "onConnectDeviceClick lastConnectionAttemptResponseCode -> " + lastConnectionAttemptResponseCode);
        // The button acts on the last reported code. For example, after 7 it opens the naming
        // dialog, after 3 or 4 it just retries the connection, and codes with no case (8 included)
        // redraw the connected view.
        switch (lastConnectionAttemptResponseCode) {
            case 0:

                startActivityForResult(VCIDeviceUtils.getEnableBluetoothIntent(), 117);
                break;
            case 1:

                startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), SHOW_BLUETOOTH_SETTINGS_ACTIVITY);
                break;
            case 2:

                // No result comes back from device selection; the new choice is picked up by
                // onPostResume's attempt when this screen resumes, unless a prompt is open.
                startActivity(new Intent(this, SelectDeviceActivity.class));
                break;
            case 3:
            case 4:

                updateConnectedState();
                break;
            case 5:

                // Passing this as the listener raises isConnectionPromptDialogOpen, and
                // acceptDeclineDialogDismissed tells the two update dialogs apart by tag.
                showAcceptDeclineDialog(R.string.SID_MSG_VCI_UPDATE_AVAILABLE, UPDATE_FIRMWARE_AVAILABLE_DIALOG_TAG, this);
                break;
            case 6:

                showAcceptDeclineDialog(R.string.SID_MSG_VCI_UPDATE_REQUIRED, UPDATE_FIRMWARE_REQUIRED_DIALOG_TAG, this);
                break;
            case 7:

                NameDeviceDialogFragment dialog = new NameDeviceDialogFragment();
                dialog.setDialogListener(this);
                // launchDialogFragment raises the prompt flag, and setDeviceName or cancel clears
                // it again.
                launchDialogFragment(dialog, NAME_DEVICE_DIALOG_TAG);
                break;
            case 9:
                Log.d("gana", "CONNECTION_STATE_CONNECTED_WRONG_BRANDED_DONGLE");

                // Unlike the delegate's code 9 path, this dialog uses the WRONG_DONGLE tag and a
                // null listener, so the prompt flag is left unchanged.
                showSingleButtonDialog(R.string.SID_MSG_WRONG_BRAND_DETECTED, "WRONG_DONGLE", null);
                break;
            default:
                displayConnectedView();
        }
    }

    public void onAddVehicleClick(View view) {
        openAddVehicleDialog();
    }

    public void onFindRetailerClick(View view) {
        Intent intent = new Intent(this, ScreenShotsActivity.class);
        intent.putExtra("SCREEN_SHOTS_KEY", -1);
        startActivity(intent);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The swap happens while the container is faded out, and then it fades back in. Code 8 is
        // the only code drawn as connected here; every other code gets the code-specific prompt.
        if (animation == fadeOut) {
            if (lastConnectionAttemptResponseCode == 8) {
                displayConnectedView();
            } else {
                displayConnectView();
            }
            connectContainer.startAnimation(fadeIn);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void setDeviceName(String newDeviceName) {
        // Naming finished, so the prompt no longer blocks onPostResume's attempts.
        isConnectionPromptDialogOpen = false;

        UScanDevice selectedDevice = connectionManager.getActiveDevice();
        // If no name is entered, fall back to the device name
        selectedDevice.description = newDeviceName == null || newDeviceName.length() == 0 ?
                selectedDevice.name : newDeviceName;

        deviceStore.updateDevice(selectedDevice);

        // Restart the connection state checks after naming the device
        updateConnectedState();
    }

    @Override
    public void singleButtonDialogDismissed(UScanSingleButtonAlertDialogFragment fragment) {
        isConnectionPromptDialogOpen = false;

        // Dismissing the unconnected device dialog does not trigger a new connection attempt
        if (!fragment.getTag().equalsIgnoreCase(UNCONNECTED_DEVICE_DIALOG_TAG)) {
            updateConnectedState();
        }
    }

    @Override
    public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment fragment, boolean clickAccept) {

        isConnectionPromptDialogOpen = false;

        // Accept on either update dialog starts the same flash; only decline tells them apart. The
        // required update passes true and the optional one passes false. A decline on any other
        // tag only clears the flag.
        if (clickAccept) {
            initiateFirmwareUpdate();
        } else {
            String dialogTag = fragment.getTag();
            if (dialogTag.equalsIgnoreCase(UPDATE_FIRMWARE_AVAILABLE_DIALOG_TAG)) {
                deferFirmwareUpdate(false);
            } else if (dialogTag.equalsIgnoreCase(UPDATE_FIRMWARE_REQUIRED_DIALOG_TAG)) {
                deferFirmwareUpdate(true);
            }
        }
    }

     @Override
     public void cancel() {
         // Clears the flag without starting an attempt, so the screen waits for the next resume or
         // button press.
         isConnectionPromptDialogOpen = false;
     }

     private void updateConnectedState() {
        // The progress dialog opens only when the manager actually launched a task and no progress
        // dialog is already showing. The outcome is expected through the delegate's
        // connectionAttemptComplete.
        if (connectionManager.attemptDeviceConnectionAndReportStatus().isTaskLaunched() && !isProgressDialogOpen) {
            openProgressDialog();
        }
    }

    private void displayConnectedView() {
        connectButton.setVisibility(View.GONE);
        deviceNameContainer.setVisibility(View.VISIBLE);
        disconnectedIcon.setVisibility(View.INVISIBLE);
        connectedIcon.setVisibility(View.VISIBLE);

        connectHeaderText.setText(R.string.SID_HEADER_SELECTED_VCI);
        connectSubheaderText.setText("");
        // Relies on an active device being set; the label is that device's toString.
        deviceNameValue.setText(connectionManager.getActiveDevice().toString());
    }

    private void displayConnectView() {
        connectButton.setVisibility(View.VISIBLE);
        deviceNameContainer.setVisibility(View.GONE);
        // Codes 4 to 7 keep the connected icon and offer a follow-up action. Codes 0, 1 and 2 show
        // the disconnected icon with their own text. Every other code, 3 and 9 included, falls to
        // the generic connect text and the disconnected icon.
        switch (lastConnectionAttemptResponseCode) {
            case 0:
                connectHeaderText.setText(R.string.SID_TITLE_BLUETOOTH);
                connectSubheaderText.setText(R.string.SID_MSG_BLUETOOTH);
                connectButton.setText(R.string.SID_BUTTON_ENABLE);

                disconnectedIcon.setVisibility(View.VISIBLE);
                connectedIcon.setVisibility(View.INVISIBLE);
                break;
            case 1:
                connectHeaderText.setText(R.string.SID_TITLE_PAIR);
                connectSubheaderText.setText(R.string.SID_MSG_PAIR);
                connectButton.setText(R.string.SID_BUTTON_PAIR);

                disconnectedIcon.setVisibility(View.VISIBLE);
                connectedIcon.setVisibility(View.INVISIBLE);
                break;
            case 2:
                connectHeaderText.setText(R.string.SID_TITLE_SELECT_USCAN);
                connectSubheaderText.setText(R.string.SID_MSG_SELECT_PAIRED_VCI);
                connectButton.setText(R.string.SID_BUTTON_SELECT);

                disconnectedIcon.setVisibility(View.VISIBLE);
                connectedIcon.setVisibility(View.INVISIBLE);
                break;
            case 4:
                connectHeaderText.setText(R.string.SID_TITLE_INVALID_BOOTLOADER);
                connectSubheaderText.setText(R.string.SID_MSG_INVALID_BOOTLOADER);
                connectButton.setText(R.string.SID_BUTTON_INVALID_BOOTLOADER);

                disconnectedIcon.setVisibility(View.INVISIBLE);
                connectedIcon.setVisibility(View.VISIBLE);
                break;
            case 5:
                connectHeaderText.setText(R.string.SID_TITLE_UPDATE_USCAN);
                connectSubheaderText.setText(R.string.SID_MSG_UPDATE_AVAIL_OPT);
                connectButton.setText(R.string.SID_BUTTON_UPDATE);

                disconnectedIcon.setVisibility(View.INVISIBLE);
                connectedIcon.setVisibility(View.VISIBLE);
                break;
            case 6:
                connectHeaderText.setText(R.string.SID_TITLE_UPDATE_USCAN);
                connectSubheaderText.setText(R.string.SID_MSG_UPDATE_AVAIL_REQ);
                connectButton.setText(R.string.SID_BUTTON_UPDATE);

                disconnectedIcon.setVisibility(View.INVISIBLE);
                connectedIcon.setVisibility(View.VISIBLE);
                break;
            case 7:
                connectHeaderText.setText(R.string.SID_TITLE_USCAN_NAME);
                connectSubheaderText.setText(R.string.SID_MSG_USCAN_NAME);
                connectButton.setText(R.string.SID_BUTTON_SET_NAME);

                disconnectedIcon.setVisibility(View.INVISIBLE);
                connectedIcon.setVisibility(View.VISIBLE);
                break;
            default:
                connectHeaderText.setText(R.string.SID_HEADER_CONNECT_VCI);
                connectSubheaderText.setText(R.string.SID_MSG_CONNECT_VCI);
                connectButton.setText(R.string.SID_BUTTON_CONNECT);

                disconnectedIcon.setVisibility(View.VISIBLE);
                connectedIcon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void showSingleButtonDialog(int messageId, String dialogTag, UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener dialogListener) {
        // Every dismissal path (setDeviceName, cancel and both dismissal callbacks) resets this
        // flag; the callbacks come here only when this screen is the dialog's listener.
        isConnectionPromptDialogOpen |= dialogListener == this;
        super.showSingleButtonDialog(messageId, dialogTag, dialogListener);
    }

    @Override
    public void showAcceptDeclineDialog(int messageId, String dialogTag, UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener dialogListener) {
        // Same rule as showSingleButtonDialog: |= only ever raises the flag. A dialog shown with
        // another listener or a null one leaves an earlier open prompt still recorded.
        isConnectionPromptDialogOpen |= dialogListener == this;
        super.showAcceptDeclineDialog(messageId, dialogTag, dialogListener);
    }

    private void launchDialogFragment(DialogFragment fragment, String dialogTag) {
        // Set unconditionally because the only dialog launched this way, the naming dialog, has
        // this screen as its listener.
        isConnectionPromptDialogOpen = true;
        fragment.show(getSupportFragmentManager(), dialogTag);
    }

     private void navigateToVehicleProfile() {
        startActivity(new Intent(this, VehicleProfileActivity.class));
        // Finishing removes the landing page from the back stack, so Back from the vehicle profile
        // does not return here.
        finish();
    }

     private void initiateFirmwareUpdate() {
        // If the update could not be launched because a cancelable program load is already running,
        // cancel it and retry the update once the cancel completes
        openProgressDialog(R.string.SID_MSG_FLASH_IN_PROGRESS);
        ConnectionTaskLaunchResult launchStatus = connectionManager.loadProgramOntoActiveDevice(this);
        // A refused launch while a cancelable vehicle-ID task runs sets the pending flag and
        // requests a cancel, and cancelOperationComplete then retries the load. A launch refused
        // for any other reason closes the flash progress dialog. If the launch succeeds, the
        // dialog stays open until loadProgramComplete.
        if (!launchStatus.isTaskLaunched() && launchStatus.getTaskState().isActiveTaskCancelable()
                && launchStatus.getTaskState().getActiveTaskCode() == ConnectionActivityState.CONNECTION_TASK_VEHICLEID) {
            isFirmwareUpdatePendingConnectionCancel = true;
            connectionManager.cancelRunningTasks();
        } else if (!launchStatus.isTaskLaunched()) {
            closeAndResetProgressDialog();
        }
    }

    private void deferFirmwareUpdate(boolean allowSync) {
        // allowSync is true only when the required-update dialog is declined, and false when the
        // optional one is declined.
        connectionManager.deferLoadProgramOnActiveDevice(allowSync);
        // With either option, we should be in a state to restart connection anyway so make that call
        updateConnectedState();
    }

    /**
     * Receives ConnectionManager callbacks while registered and turns each reported code into a
     * view change, a dialog or a rebrand attempt.
     */
    private class LandingPageConnectionManagerDelegate extends SimpleConnectionManagerDelegate {
        @Override
        public void connectionAttemptComplete(Integer responseCode, VCIConnection connection, UScanDevice device) {

            // Any completed attempt ends the post-update reconnect window, so later connection
            // losses are reported again.
            if (isPostUpdateReconnectPending) {
                isPostUpdateReconnectPending = false;
            }

            int oldResponseCode = lastConnectionAttemptResponseCode;
            lastConnectionAttemptResponseCode = responseCode;

            Log.d("gana", "Landing connectionAttemptComplete - lastConnectionAttemptResponseCode -> " + lastConnectionAttemptResponseCode);

            // The fade runs only when the code changes. For example, 3 followed by 3 keeps the
            // current view and only shows the dialog again.
            if (oldResponseCode != lastConnectionAttemptResponseCode) {
                connectContainer.startAnimation(fadeOut);
            }

            // Code 3 is also the starting value and what connectionClosed reports. It closes the
            // progress dialog and shows the not-detected dialog under the unconnected tag, so
            // dismissing it does not start another attempt.
            if (lastConnectionAttemptResponseCode == 3) {
                Log.d("gana", "inside Landing CONNECTION_STATE_NO_CONNECTED_DONGLE");
                if (isProgressDialogOpen) {
                    closeProgressDialog();
                }
                showSingleButtonDialog(R.string.SID_MSG_USCAN_NOTDETECTED, UNCONNECTED_DEVICE_DIALOG_TAG, LandingPageActivity.this);
            } else if (lastConnectionAttemptResponseCode == 9) {
                if (isProgressDialogOpen) {
                    closeProgressDialog();
                }
                showSingleButtonDialog(R.string.SID_MSG_WRONG_BRAND_DETECTED, UNCONNECTED_DEVICE_DIALOG_TAG, LandingPageActivity.this);
            } else if (lastConnectionAttemptResponseCode == 8 ||
                    lastConnectionAttemptResponseCode == 5 ||
                    lastConnectionAttemptResponseCode == 7) {
                // Codes 8, 5 and 7 are not closed here; this branch leaves the progress dialog
                // alone and calls the inherited attemptRebrand.
                attemptRebrand();
            } else {
                if (isProgressDialogOpen) {
                    closeProgressDialog();
                }
            }
        }

        @Override
        public void connectionClosed() {
            // We don't handle the completed connection state getting lost during post-update reconnect
            if (!isPostUpdateReconnectPending) {
                // A dropped connection is reported as code 3, so the screen shows the not-detected
                // state and dialog. This is skipped while the flashed device is reconnecting.
                connectionAttemptComplete(3, null, null);
            }
        }

         @Override
         public void cancelOperationComplete() {
            // Only a cancel that initiateFirmwareUpdate requested restarts the flash; other
            // cancels are ignored.
            if (isFirmwareUpdatePendingConnectionCancel) {
                isFirmwareUpdatePendingConnectionCancel = false;
                connectionManager.loadProgramOntoActiveDevice(LandingPageActivity.this);
            }
        }

         @Override
         public void loadProgramComplete(boolean success, boolean programRequired) {
            // Both outcomes close the flash progress dialog. On failure, the error dialog's
            // listener is this screen and its tag is not the unconnected one, so dismissing it
            // restarts the connection attempt. On success, connectionClosed is ignored until the
            // next attempt completes, a plain progress dialog reopens, and the done message gets a
            // null listener, so the prompt flag is not raised.
            closeAndResetProgressDialog();
            if (!success) {
                showSingleButtonDialog(R.string.SID_MSG_FLASH_ERROR_HELP, UPDATE_FIRMWARE_COMPLETE_DIALOG_TAG, LandingPageActivity.this);
            } else {
                isPostUpdateReconnectPending = true;
                openProgressDialog();
                 showSingleButtonDialog(R.string.SID_MSG_FLASH_DONE, UPDATE_FIRMWARE_COMPLETE_DIALOG_TAG, null);
            }
        }
    }
 }
