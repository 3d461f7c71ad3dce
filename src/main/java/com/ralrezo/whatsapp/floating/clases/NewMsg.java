/*
 * Holds one chat message as strings: sender key and name, text, timestamp, media details, location
 * and status, plus an int position. getName is the only method with logic, so every other getter
 * returns null until its field is set.
 */
package com.ralrezo.whatsapp.floating.clases;

public class NewMsg {

    /**
     * All values, including size, timestamp and coordinates, are kept exactly as set; nothing here
     * parses or validates them.
     */
    private String key, key_from_me, name, msg, timestamp, media_url, media_mime_type, media_wa_type,
            media_size, media_name, latitude, longitude,remote_resource,status;
    /**
     * List position of the message; it is 0 until setPosition is called.
     */
    private int position;

    public NewMsg() {
    }

    public String getKey_from_me() {
        return key_from_me;
    }

    /**
     * Never returns null: a missing name reads as "User", while an empty string is returned
     * unchanged.
     */
    public String getName() {

        String vsName = "User";
        if (name != null)
            vsName = name;

        return vsName;
    }

    public String getMsg() {
        return msg;
    }
    public String getTimestamp() {
        return timestamp;
    }
    public String getMedia_url() {
        return media_url;
    }
    public String getMedia_mime_type() {
        return media_mime_type;
    }
    public String getMedia_wa_type() {
        return media_wa_type;
    }
    public String getMedia_size() {
        return media_size;
    }
    public String getMedia_name() {
        return media_name;
    }
    public String getLatitude() {
        return latitude;
    }
    public String getLongitude() {
        return longitude;
    }
    public String getRemote_resource() {
        return remote_resource;
    }
    public String getStatus() {
        return status;
    }

    /**
     * key_from_me is stored as given, with no conversion to a boolean.
     */
    public void setKey_from_me(String key_from_me) {this.key_from_me = key_from_me;}
    public void setName(String name) {
        this.name = name;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }
    public void setMedia_mime_type(String media_mime_type) {
        this.media_mime_type = media_mime_type;
    }
    public void setMedia_wa_type(String media_wa_type) {
        this.media_wa_type = media_wa_type;
    }
    public void setMedia_size(String media_size) {
        this.media_size = media_size;
    }
    public void setMedia_name(String media_name) {
        this.media_name = media_name;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(String longitude) { this.longitude = longitude;   }
    public void setRemote_resource(String remote_resource) {
        this.remote_resource = remote_resource;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }
}
