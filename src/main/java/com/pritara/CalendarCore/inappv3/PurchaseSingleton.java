package com.pritara.CalendarCore.inappv3;

public class PurchaseSingleton {

    // The helper object
    IabHelper mHelper;

}
