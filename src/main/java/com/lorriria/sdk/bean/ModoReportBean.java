/*
 * Serializable holder for a device and app report: address, device language, model, brand, OS and
 * its version, CPU type, RAM, screen size, network type, runtime language, time zone, game
 * platform, package name and versions, _session0 and report source. Every field is a String,
 * including numeric ones such as RAM and screen height, so callers must format numbers before
 * setting them. Each getter and setter keeps the field's leading underscore, so _ip is read with
 * get_ip and written with set_ip.
 */
package com.lorriria.sdk.bean;

import java.io.Serializable;

public class ModoReportBean  implements Serializable {
    /**
     * Every field starts null, and nothing here fills any of them, so a caller must set each value
     * it wants in the report.
     */
    private String _ip;
    private String _equipment_language;
    private String _equipment_model;
    private String _equipment_brand;
    private String _os;
    private String _os_version;
    private String _cpu_type;
    /**
     * RAM is stored as text with no unit fixed by this class.
     */
    private String _ram;
    /**
     * Height and width are separate strings, and nothing here checks that both are set together.
     */
    private String _screen_height;
    private String _screen_width;
    private String _network_type;
    private String _runtime_language;
    /**
     * The time zone is free text; no format is enforced.
     */
    private String _time_zone;
    private String _game_platform;
    private String _package_name;
    private String _native_version;
    private String _package_version;
    /**
     * Stored exactly as given; no check or transformation is applied to _session0.
     */
    private String _session0;
    private String _egret_native_support_version;
    private String _report_source;

    public  String get_ip() { return _ip; }
    public  void set_ip(String value) { this._ip = value; }

    public  String get_equipment_language() { return _equipment_language; }
    public  void set_equipment_language(String value) { this._equipment_language = value; }

    public  String get_equipment_model() { return _equipment_model; }
    public  void set_equipment_model(String value) { this._equipment_model = value; }

    public  String get_equipment_brand() { return _equipment_brand; }
    public  void set_equipment_brand(String value) { this._equipment_brand = value; }

    public  String get_os() { return _os; }
    public  void set_os(String value) { this._os = value; }

    public  String get_os_version() { return _os_version; }
    public  void set_os_version(String value) { this._os_version = value; }

    public  String get_cpu_type() { return _cpu_type; }
    public  void set_cpu_type(String value) { this._cpu_type = value; }

    public  String get_ram() { return _ram; }
    public  void set_ram(String value) { this._ram = value; }

    public  String get_screen_height() { return _screen_height; }
    public  void set_screen_height(String value) { this._screen_height = value; }

    public  String get_screen_width() { return _screen_width; }
    public  void set_screen_width(String value) { this._screen_width = value; }

    public  String get_network_type() { return _network_type; }
    public  void set_network_type(String value) { this._network_type = value; }

    public  String get_runtime_language() { return _runtime_language; }
    public  void set_runtime_language(String value) { this._runtime_language = value; }

    public  String get_time_zone() { return _time_zone; }
    public  void set_time_zone(String value) { this._time_zone = value; }

    public  String get_game_platform() { return _game_platform; }
    public  void set_game_platform(String value) { this._game_platform = value; }

    public  String get_package_name() { return _package_name; }
    public  void set_package_name(String value) { this._package_name = value; }

    public  String get_native_version() { return _native_version; }
    public  void set_native_version(String value) { this._native_version = value; }

    public  String get_package_version() { return _package_version; }
    public  void set_package_version(String value) { this._package_version = value; }

    public  String get_egret_native_support_version() { return _egret_native_support_version; }
    /**
     * Although split across lines, this setter stores the value unchanged, like every other setter
     * here.
     */
    public  void set_egret_native_support_version(String value) {
        this._egret_native_support_version = value;
    }

    /**
     * Behaves exactly like the one-line accessor pairs above.
     */
    public  String get_session0() {
        return _session0;
    }

    public  void set_session0(String value) {
        this._session0 = value;
    }

    public  String get_report_source() {
        return _report_source;
    }

    public  void set_report_source(String value) { this._report_source = value; }
}
