/*
 * Receives a via station picked from the choice list, stores it in the fragment's shared
 * selections, returns the given fragment to its form and refreshes the button labels.
 */
package pl.melsavo.app.fragments.ldt;

import app.callback.AbstractResultCallback;

import pl.melsavo.app.model.pojo.ldtransport.LDTLocation;

class ViaStationCallback extends AbstractResultCallback {
    final LDTMainFragment fragment;


    ViaStationCallback(LDTMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object selectedItem) {
        LDTMainFragment.setViaLocation((LDTLocation) selectedItem);
        LDTMainFragment.showPageOf(fragment, 0);
        LDTMainFragment.updateButtonTextsOf(fragment);
    }
}
