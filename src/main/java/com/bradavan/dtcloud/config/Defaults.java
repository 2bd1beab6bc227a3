package com.bradavan.dtcloud.config;

/**
 * The SDK's settings, in one place. Not final, so tests can repoint them; all point at this
 * machine.
 */
public class Defaults {
    /** Base URL of the cloud API (the app's Retrofit reads it too). */
    public static String cloudUrl = "http://127.0.0.1:8080/";
    /** MQTT broker that DTService connects to. */
    public static String mqttUrl = "tcp://127.0.0.1:1883";
    /** Address the discovery, search and matching packets are sent to. */
    public static String lanAddress = "127.0.0.1";
    /** Address of a heater's own access point, for AP search. */
    public static String apAddress = "127.0.0.1";
    /** Port heaters listen on. */
    public static int devicePort = 48899;
    /** Port the SDK's broadcast server listens on. */
    public static int appPort = 48900;
    /** Device account that matching configures and that account commands run as. */
    public static String cmdUser = "admin";
}
