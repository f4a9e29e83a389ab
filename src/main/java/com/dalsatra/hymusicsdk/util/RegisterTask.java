/*
 * Runnable started by sdkAppInit.registerforuid; it sends AID and the stored platform id, flag and
 * password through NetTransfer and stores the returned uid in sdkAppInit.uid.
 */
package com.dalsatra.hymusicsdk.util;

import com.dalsatra.hymusicsdk.netaccess.NetTransfer;

final class RegisterTask implements Runnable {

	@Override
	public final void run() {
		 NetTransfer transfer = new NetTransfer();
		 sdkAppInit.uid = transfer.registMemberFromOtherPlat("https://sdk-api.example/api.php", sdkAppInit.AID,
				 sdkAppInit.otherplatuid, sdkAppInit.platflag, sdkAppInit.password);
		
	}

}
