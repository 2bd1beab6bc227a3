/*
 * A scene with a name and either a color or a picture plus a selection flag. Each constructor
 * leaves the other fields at 0 or false.
 */
package com.bradavan.liante.bean;

public class SceneBean {
    public int color;
    public String sceneName;
    public boolean isSel = false;
    public int pic;

    public SceneBean(int color, String sceneName) {
        this.color = color;
        this.sceneName = sceneName;
    }

    public SceneBean(int pic, boolean isSel, String sceneName) {
        this.pic = pic;
        this.isSel = isSel;
        this.sceneName = sceneName;
    }
}
