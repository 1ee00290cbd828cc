/*
 * Receives Amazon purchasing callbacks for one AmazonPayments object. On a successful purchase it
 * builds a small JSON receipt and hands it to that object's native onPurchase; item data responses
 * and other purchase statuses are ignored.
 */
package com.ixberio.amazonpayments;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.net.URLEncoder;

public class IxberioPurchasingObserver extends BasePurchasingObserver {

	private AmazonPayments amazonPayments;
	
	public IxberioPurchasingObserver(AmazonPayments caller)
	{
		super(LoaderActivity.m_Activity);
		amazonPayments = caller;
	}
	
	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		AmazonPayments.print(""+purchaseResponse);
		
        if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
                      Receipt item = purchaseResponse.getReceipt();
                      StringBuilder receiptString = new StringBuilder();
                      // The JSON is built by plain concatenation: sku and user id go in unescaped,
                      // while the purchase token is URL-encoded. The result looks like
                      // {"sku":"S","user_id":"U","token":"T"}.
                      receiptString.append("{\"sku\":\"").append(item.getSku()).append("\",\"user_id\":\"").append(
                    		  purchaseResponse.getUserId()).append("\",\"token\":\"").append(
                    		  URLEncoder.encode(item.getPurchaseToken())).append("\"}");

                      amazonPayments.onPurchase(receiptString.toString());
        }
	}

}
