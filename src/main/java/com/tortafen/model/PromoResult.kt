package com.tortafen.model

/** A claimed promotion: the page where the offer is used. */
class PromoResult(val url: String?)
