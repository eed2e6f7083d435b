/*
 * Maps a background number from 1 to 20 to the matching BG class, so 4 yields BG004; any other
 * number returns null, which callers must check. Each construction reads that background's layout
 * asset right away.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

public class BackgroundFactory {
	
	public static BackgroundBase createBackground(int BgIndex, Context mContext) {
		
		// The chain tests the numbers in turn; a new background needs its own BG class and its own
		// branch here.
		return (BgIndex==1)  ? new BG001(mContext) 
		      :(BgIndex==2)  ? new BG002(mContext) 
			  :(BgIndex==3)  ? new BG003(mContext) 
			  :(BgIndex==4)  ? new BG004(mContext)
			  :(BgIndex==5)  ? new BG005(mContext)
			  :(BgIndex==6)  ? new BG006(mContext)
			  :(BgIndex==7)  ? new BG007(mContext)
			  :(BgIndex==8)  ? new BG008(mContext)
			  :(BgIndex==9)  ? new BG009(mContext)
			  :(BgIndex==10) ? new BG010(mContext)
			  :(BgIndex==11) ? new BG011(mContext) 
			  :(BgIndex==12) ? new BG012(mContext) 
			  :(BgIndex==13) ? new BG013(mContext) 
			  :(BgIndex==14) ? new BG014(mContext)
			  :(BgIndex==15) ? new BG015(mContext)
			  :(BgIndex==16) ? new BG016(mContext)
			  :(BgIndex==17) ? new BG017(mContext)
			  :(BgIndex==18) ? new BG018(mContext)
			  :(BgIndex==19) ? new BG019(mContext)
			  :(BgIndex==20) ? new BG020(mContext)
			  :   null;
		
	}
	

}
