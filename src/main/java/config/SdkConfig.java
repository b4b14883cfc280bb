package config;

/**
 * The configuration SdkBase.initializeConfig takes.
 */
public class SdkConfig {
}
