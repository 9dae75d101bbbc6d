/*
 * Replaces the ksoap2 envelope's header output with a caller-supplied array of kxml2 elements,
 * written in array order. Until setHeaderOut is given a non-null array, writeHeader writes no
 * header elements.
 */
package com.tortafen.webservice;

import java.io.IOException;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlSerializer;

public class MySoapSerializationEnvelope extends SoapSerializationEnvelope {
	Element[] mHeaderOut;

	public MySoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	public void writeHeader(XmlSerializer writer) throws IOException {
		if (mHeaderOut != null) {
			for (int i = 0; i < mHeaderOut.length; i++) {
				mHeaderOut[i].write(writer);
			}
		}
	}

	public void setHeaderOut(Element[] headers) {
		mHeaderOut = headers;
	}
}
