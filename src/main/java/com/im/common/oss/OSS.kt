package com.im.common.oss

/**
 * The object storage the caller hands to the cell views; this module only passes it on.
 */
interface OSS
