/*
 * Returns a PublishSubject whose emissions, debounced by 800 ms, are saved through the ItemService
 * from Get: items sent at 0, 300 and 500 ms yield a single updateItem call, with the 500 ms item,
 * near 1300 ms.
 */
package com.meltenia.mycampervan.adapter;

import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.Item;
import com.meltenia.mycampervan.service.ItemService;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class Buffering {
    public PublishSubject<Item> createBufferingItems() {
        PublishSubject<Item> publisher = PublishSubject.create();
        // Subscribing before returning means no emission is missed, since a PublishSubject
        // delivers only to current subscribers; debounce runs on RxJava's computation scheduler,
        // so updateItem is called off the sending thread.
        publisher
                .debounce(800, TimeUnit.MILLISECONDS)
                .subscribe(getObserverItemUpdate(Get.itemService()));
        return publisher;
    }

    private Observer<Item> getObserverItemUpdate(ItemService itemService) {
        return new Observer<Item>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Item item) {
                itemService.updateItem(item);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
    }
}
