/*
 * Wraps the app's private "NetFileApp" SharedPreferences file with a getter and a setter per
 * setting, so callers never handle key names. The constructor opens the file and keeps one editor
 * that every setter except setAppVersion reuses; each setter puts its value and applies it, and
 * each getter reads straight from prefs with a per-key default. getSavepath's default comes from
 * StorageUtils.getNetfileDir, so StorageUtils must have set its paths before it is called.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;


public class AppPrefs {
    Context context;

    /**
     * Created once in the constructor and shared by the setters. Each setter puts its key and
     * calls apply, so the value is visible to readers of prefs at once and reaches disk in the
     * background.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;


    public AppPrefs(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file to this app. Every accessor below reads or writes this one
        // file under fixed key strings.
        prefs = context.getSharedPreferences("NetFileApp", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        editor = prefs.edit();
    }


    /**
     * Only ever writes false, so getFirstRun's default of true holds until the first call, and
     * nothing in this class sets it back.
     */
    public void setFirstRun() {
        editor.putBoolean("FirstRun", false);
        editor.apply();
    }
    public Boolean getFirstRun() {
        return prefs.getBoolean("FirstRun", true);
    }

    /**
     * Only ever writes true, so getTutorial stays false until this has run once.
     */
    public void setTutorial() {
        editor.putBoolean("Tutorial", true);
        editor.apply();
    }
    public Boolean getTutorial() {
        return prefs.getBoolean("Tutorial", false);
    }


    /**
     * Logs the value on every write, as getIsDownload does on every read, under the NETFILEAPP
     * tag.
     */
    public void setIsDownload(boolean isDown){
        Log.d("NETFILEAPP", "setIsDownload : " + isDown);
        editor.putBoolean("IsDown", isDown);
        editor.apply();
        editor.commit();

    }
    public Boolean getIsDownload(){
        Boolean isDown = prefs.getBoolean("IsDown", false);
        Log.d("NETFILEAPP", "getIsDownload : " + isDown);
        return isDown;
    }

    public void setDownActMove(boolean isMove){
        editor.putBoolean("DownActMove", isMove);
        editor.apply();
    }
    public Boolean getDownActMove(){
        return prefs.getBoolean("DownActMove", false);
    }

    public void setShowRestartAlrim(boolean isShow){
        editor.putBoolean("ShowRestartAlrim", isShow);
        editor.apply();
    }
    public Boolean getShowRestartAlrim(){
        return prefs.getBoolean("ShowRestartAlrim", false);
    }

    public void setSavepath(String savepath){
        editor.putString("Savepath", savepath);
        editor.apply();
    }
    public String getSavepath(){
        // When no folder was ever stored, the default is StorageUtils.getNetfileDir, that is, the
        // primary path plus /NetfileM.
        String saveName = prefs.getString("Savepath", StorageUtils.getNetfileDir());

        // fall back to the default folder when the stored one is gone
        if (!FileNetUtils.fileExists(saveName)) {
            saveName = StorageUtils.getNetfileDir();
            StorageUtils.ensureDirectory(saveName);
        }
        return saveName;
    }


    public void setWifiOnly(boolean isWifiOnly){
        editor.putBoolean("WIFI_Only", isWifiOnly);
        editor.apply();
    }
    /**
     * WIFI_Only and each flag below it through SortList default to true when never set.
     */
    public boolean isWifiOnly(){
        return prefs.getBoolean("WIFI_Only", true);
    }

    public void setDnNotification(boolean isNotificatio){
        editor.putBoolean("DnNotificatio", isNotificatio);
        editor.apply();
    }
    public boolean isDnNotification(){
        return prefs.getBoolean("DnNotificatio", true);
    }

    public void setMultiDown(boolean isMultiDown){
        editor.putBoolean("Multi_Down", isMultiDown);
        editor.apply();
    }
    public boolean isMultiDown(){
        return prefs.getBoolean("Multi_Down", true);
    }

    public void setAutoDown(boolean isAutoDown){
        editor.putBoolean("Auto_Down", isAutoDown);
        editor.apply();
    }
    public boolean isAutoDown(){
        return prefs.getBoolean("Auto_Down", true);
    }

    public void setDownAlram(boolean isAlram){
        editor.putBoolean("Down_Alram", isAlram);
        editor.apply();
    }
    public boolean isDownAlram(){
        return prefs.getBoolean("Down_Alram", true);
    }

    public void setJJim(boolean isJJim){
        editor.putBoolean("JJim", isJJim);
        editor.apply();
    }
    public boolean isJJim(){
        return prefs.getBoolean("JJim", true);
    }

    public void setSortList(boolean isSort){
        editor.putBoolean("SortList", isSort);
        editor.apply();
    }
    public boolean isSortList(){
        return prefs.getBoolean("SortList", true);
    }

    public void setListViewCount(int listViewCount){
        editor.putInt("ListViewCount", listViewCount);
        editor.apply();
    }
    public int getListViewCount(){
        // Defaults to 1000 when nothing has been stored.
        return prefs.getInt("ListViewCount", 1000);
    }

    public void setSubtitle(boolean subtital){
        editor.putBoolean("Subtitle", subtital);
        editor.apply();
    }
    /**
     * Subtitle, MyfolderCKID and AddTag default to false.
     */
    public boolean isSubtitle(){
        return prefs.getBoolean("Subtitle", false);

    }

    public void setMyfolderCKID(boolean ckid){
        editor.putBoolean("MyfolderCKID", ckid);
        editor.apply();
    }
    public boolean isMyfolderCKID(){
        return prefs.getBoolean("MyfolderCKID", false);
    }

    public void setMyfolderUserid(String userid){
        editor.putString("MyfolderUserid", userid);
        editor.apply();
    }
    public String getMyfolderUserid() {
        // Both Myfolder strings default to the empty string when unset.
        return prefs.getString("MyfolderUserid", "");
    }

    public void setMyfolderPasswd(String passwd){
        editor.putString("MyfolderPasswd", passwd);
        editor.apply();
    }
    public String getMyfolderPasswd(){
        return prefs.getString("MyfolderPasswd", "");
    }

    public void setAddTag(boolean addTag){
        editor.putBoolean("AddTag", addTag);
        editor.apply();
    }
    public boolean isAddTag(){
        return prefs.getBoolean("AddTag", false);
    }

    public void setAppVersion(String version) {
        // Uses a fresh editor local to this call, separate from the shared field. apply still
        // writes to the same prefs file.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("App_Version", version);
        editor.apply();
    }
    /**
     * Returns the argument itself when no version has been stored yet.
     */
    public String getAppVersion(String appversion) {
        return prefs.getString("App_Version", appversion);
    }

}
