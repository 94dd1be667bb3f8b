/*
 * Serializable data holder for one fence record. Five String fields hold an id, ElePoint, a name,
 * a creation time and a creator id; three fields typed as Object hold update time, updater id and
 * GdMapId. Each field has a plain getter and setter with no checks. Being Serializable lets an
 * instance be written into Android Bundles and Intent extras.
 */
package com.az.newelblock.bean;

import java.io.Serializable;

public class FenceBean implements Serializable {

    private String Id;
    private String ElePoint;
    private String EleName;
    private String CreateTime;
    private String CreateUserId;
    /**
     * These three are declared as Object rather than String, so callers must check the runtime
     * type before casting, and null is a normal value.
     */
    private Object UpdateTime;
    private Object UpdateUserId;
    private Object GdMapId;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getElePoint() {
        return ElePoint;
    }

    public void setElePoint(String ElePoint) {
        this.ElePoint = ElePoint;
    }

    public String getEleName() {
        return EleName;
    }

    public void setEleName(String EleName) {
        this.EleName = EleName;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getCreateUserId() {
        return CreateUserId;
    }

    public void setCreateUserId(String CreateUserId) {
        this.CreateUserId = CreateUserId;
    }

    public Object getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(Object UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

    public Object getUpdateUserId() {
        return UpdateUserId;
    }

    public void setUpdateUserId(Object UpdateUserId) {
        this.UpdateUserId = UpdateUserId;
    }

    public Object getGdMapId() {
        return GdMapId;
    }

    public void setGdMapId(Object GdMapId) {
        this.GdMapId = GdMapId;
    }

    @Override
    public String toString() {
        // String fields are printed inside single quotes and Object fields bare. A null EleName
        // prints as EleName='null', while a null GdMapId prints as GdMapId=null.
        return "FenceBean{" +
                "Id='" + Id + '\'' +
                ", ElePoint='" + ElePoint + '\'' +
                ", EleName='" + EleName + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                ", CreateUserId='" + CreateUserId + '\'' +
                ", UpdateTime=" + UpdateTime +
                ", UpdateUserId=" + UpdateUserId +
                ", GdMapId=" + GdMapId +
                '}';
    }
}
