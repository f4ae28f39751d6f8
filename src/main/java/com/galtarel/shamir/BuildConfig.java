package com.galtarel.shamir;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.brand";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "brandProdAcme";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "1.6.4.2.brandProd";
  // Fields from product flavor
  public static final String BASE_URL = "https://api.acme.example:443/";
  public static final String FLAVOR_enviorment = "brandProd";
  public static final String FLAVOR_NAME = "BrandProd";
  public static final String FLAVOR_design = "acme";
  public static final String LORVIVEL_BASE_URL = "https://webhook.acme.example/neuraevent";
  public static final String QA_BASE_URL = "http://qa.api.acme.example:9000/";
  public static final String QA_LORVIVEL_BASE_URL = "http://qa.webhook.acme.example/neuraevent";
}
