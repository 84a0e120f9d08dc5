/*
 * Callbacks a wizard page uses to tell its host about entered mileage, VIN entry and validation,
 * unsaved changes, and back, exit, finish, remove and header-selection actions.
 */
package com.belralix.uscan.control.fragment.wizard;

import java.util.ArrayList;

public interface WizardPageListener {
    boolean	disableWizardPageOnSelection();
    boolean	isWizardSelectionOn();	

    void    onAverageMileageEntered(int mileage, int distanceunits, int timeunits);
    void    onPageIsDirty();
	void	onValidVinEntered(String vin);
    void    onValidateVin(ArrayList<String> strings, boolean valid, String result);
	void	onWizardBack();							// User pressed the back button
    void	onWizardExit(boolean defaultUsed);
	void	onWizardFinished();
	void	onWizardRemove();
    void	onWizardSelection(int header);
}
