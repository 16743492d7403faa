package com.sun.xacml;

import com.sun.xacml.attr.TimeAttribute;

import java.util.HashMap;
import java.util.Map;

/**
 * The buffers of the evaluations in progress, one per evaluation, keyed by the current time of
 * its context (fixed for the context's life and compared by value).
 */
public class EvaluationDataBuffers {

	private static Map<TimeAttribute, EvaluationDataBuffer> buffers =
		new HashMap<TimeAttribute, EvaluationDataBuffer>();

	/**
	 * Returns the buffer of the evaluation whose current time is given, made on first request.
	 */
	public static synchronized EvaluationDataBuffer requestBuffer(TimeAttribute currentTime) {
		EvaluationDataBuffer buff = buffers.get(currentTime);
		if (buff == null) {
			buff = new EvaluationDataBuffer();
			buffers.put(currentTime, buff);
		}
		return buff;
	}

	/**
	 * Drops the buffer of the evaluation whose current time is given; nothing happens if there is none.
	 */
	public static synchronized void releaseBuffer(TimeAttribute currentTime) {
		buffers.remove(currentTime);
	}
}
