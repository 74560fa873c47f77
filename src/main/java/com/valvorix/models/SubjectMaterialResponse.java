package com.valvorix.models;

/**
 * Only stored and read back as JSON by DBHelper; no member of it is read.
 */
public class SubjectMaterialResponse {
}
