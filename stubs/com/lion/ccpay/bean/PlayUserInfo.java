/* Stand-in for the CCPay channel SDK (not served by any registry): only what the plug-in calls. */
package com.lion.ccpay.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps each value under its setter's name, so a run can read back what the plug-in sent. */
public class PlayUserInfo {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Object get(String name) {
        return values.get(name);
    }

    public void setDataType(int v) { values.put("dataType", v); }
    public void setServerID(int v) { values.put("serverID", v); }
    public void setServerName(String v) { values.put("serverName", v); }
    public void setMoneyNum(int v) { values.put("moneyNum", v); }
    public void setRoleCreateTime(long v) { values.put("roleCreateTime", v); }
    public void setRoleGender(int v) { values.put("roleGender", v); }
    public void setRoleID(String v) { values.put("roleID", v); }
    public void setRoleLevel(int v) { values.put("roleLevel", v); }
    public void setRoleLevelUpTime(long v) { values.put("roleLevelUpTime", v); }
    public void setRoleName(String v) { values.put("roleName", v); }
    public void setVip(String v) { values.put("vip", v); }

    @Override
    public String toString() {
        return values.toString();
    }
}
