/*
 * Empty package-private supertype of several request bodies; it adds no JSON fields.
 */
package com.galtarel.shamir.services.network.requests;

class BaseRequest {

}
