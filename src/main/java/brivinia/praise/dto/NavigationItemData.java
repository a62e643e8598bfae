/*
 * Holds one navigation entry: a text id, an image id that can be null as an Integer, and its click
 * listener.
 */
package brivinia.praise.dto;

import android.view.View;

public class NavigationItemData {
    public int textId;

    public Integer imgId;

    public View.OnClickListener onClickListener;

    public NavigationItemData(int textId,Integer imgId, View.OnClickListener onClickListener){
        this.textId=textId;
        this.imgId = imgId;
        this.onClickListener = onClickListener;
    }
}
