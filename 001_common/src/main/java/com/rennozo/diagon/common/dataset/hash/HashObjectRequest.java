/*
 * Concrete request type that HashObjectProcessor.process casts to; it adds no fields.
 */
package com.rennozo.diagon.common.dataset.hash;

import com.rennozo.diagon.common.dataset.BaseProcessorRequest;

public class HashObjectRequest extends BaseProcessorRequest {
}
