/*
 * Callback that receives one BuyRequest when onBuyRequestItemConfirmed is called.
 */
package daog.cc.cebutres.Interfaces;

import daog.cc.cebutres.Models.BuyRequest;

public interface OnBuyRequestItemConfirmDelegate {
    void onBuyRequestItemConfirmed(BuyRequest buyRequest);
}
