// SKELETON: to be replaced by the stand-in for Play billing v3's IInAppBillingService.
package com.android.vending.billing;

public interface IInAppBillingService {
}
