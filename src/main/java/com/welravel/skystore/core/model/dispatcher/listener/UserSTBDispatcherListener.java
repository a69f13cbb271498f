/*
 * Receives the UserSTBRequestDispatcher results: the household address list, a completion with no
 * data for send-to-STB, and the inherited error callback.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

import com.welravel.skystore.core.model.vo.client.AddressVO;

import java.util.List;

public interface UserSTBDispatcherListener extends RequestDispatcherListener {

    void onHouseholdsFetched(List<AddressVO> householdContentList);

    void onDispatchFinished();
}
