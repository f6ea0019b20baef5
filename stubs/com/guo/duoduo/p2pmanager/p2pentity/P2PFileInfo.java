/*
 * Stand-in for the P2P transfer library com.guo.duoduo.p2pmanager, which no registry serves: the
 * file entry the app lists, selects and sends, with the members the app uses.
 */
package com.guo.duoduo.p2pmanager.p2pentity;

import android.graphics.drawable.Drawable;

import java.util.Objects;

/**
 * One file offered or transferred. Two entries are equal when their paths are, so the app's
 * contains, indexOf and remove find an entry by its path.
 */
public class P2PFileInfo {
    public String name;
    public String path;
    public long size;
    /**
     * 0 file, 1 video, 2 app, 3 picture, 4 music.
     */
    public int type;
    /**
     * Transfer progress, 0..100.
     */
    public int percent;
    private String sizeDesc;
    private String nameDesc;
    private Drawable drawable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return path;
    }

    public void setFilePath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getFileType() {
        return type;
    }

    public void setFileType(int type) {
        this.type = type;
    }

    public String getSizeDesc() {
        return sizeDesc;
    }

    public void setSizeDesc(String sizeDesc) {
        this.sizeDesc = sizeDesc;
    }

    public String getNameDesc() {
        return nameDesc;
    }

    public void setNameDesc(String nameDesc) {
        this.nameDesc = nameDesc;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof P2PFileInfo && Objects.equals(path, ((P2PFileInfo) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
