package com.belralix.uscan.control.fragment;

import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;

/**
 * Invoked when the accept/decline dialog is dismissed. Closes the wizard when the dialog was accepted.
 */
class WizardAcceptDeclineListener implements UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener {

    final WizardPageFragment wizardPage;
    
    WizardAcceptDeclineListener(WizardPageFragment wizardPage) {
        this.wizardPage = wizardPage;
    }

    @Override
    public void acceptDeclineDialogDismissed(
            UScanAcceptDeclineDialogFragment dialog, boolean wasAccepted) {
        // Only acceptance closes the wizard, with save=true and without running validate().
        // Declining leaves the page open.
        if ( wasAccepted ) {
            wizardPage.closeWizard(true);
        }
    }

    @Override
    public void cancel() {
        // Currently unused.
    }
}
