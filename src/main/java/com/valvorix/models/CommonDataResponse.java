package com.valvorix.models;

/**
 * Body of the get-common-data call; no member of it is read.
 */
public class CommonDataResponse {
}
