/*
 * Declares what a collector provides: a response body limit, drained transaction data and an agent
 * name.
 */
package com.cn21.ued.apm;

import java.util.List;

public interface TransactionCollector {
   int getResponseBodyLimit();

   List getAndClearTransactionData();

   String getAgentName();
}
