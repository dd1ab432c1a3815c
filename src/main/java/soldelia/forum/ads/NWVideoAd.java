/*
 * Holds one ad object and forwards show() to it as a Vpon splash, DFP splash or any other
 * NWSplashAd; a null object or any other type is ignored.
 */
package soldelia.forum.ads;

public class NWVideoAd {
    public Object adDisplayObj;

    public void setAdDisplayObj(Object obj){
        adDisplayObj = obj;
    }

    public void show(){
        if(adDisplayObj instanceof SplashAd_Vpon){
            ((SplashAd_Vpon)adDisplayObj).show();
        }else if(adDisplayObj instanceof SplashAd_Dfp){
            ((SplashAd_Dfp)adDisplayObj).show();
        }else if(adDisplayObj instanceof NWSplashAd){
            ((NWSplashAd)adDisplayObj).show();
        }
    }
}
