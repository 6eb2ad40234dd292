/*
 * Stand-in for the phone's SMS service (a device, not here), as a Robolectric shadow: on SDK 35
 * SmsManager asks that service which subscription sends, and without it divideMessage failed
 * with "Sms is not supported". Here the default SMS subscription sends; everything else is
 * Robolectric's ShadowSmsManager, which records the texts sent.
 */
package telephony;

import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class ShadowDeviceSmsManager extends ShadowSmsManager
{
	@Implementation
	protected int getSubscriptionId()
	{
		return SubscriptionManager.getDefaultSmsSubscriptionId();
	}
}
