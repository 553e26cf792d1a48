/*
 * Base class for the services. Its makeAsync methods make repository Observables subscribe on the
 * io scheduler and deliver on the Android main thread. It also defines FirebaseCallbackResult,
 * through which each service answers with a request-type code and an untyped result. The zip
 * overloads run two to five sources together and emit only the last source's value.
 */
package com.meltenia.mycampervan.service;

import com.meltenia.mycampervan.common.ErrorController;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BaseService {

    /**
     * Set once to Schedulers.io() in the constructor and used by every makeAsync overload.
     */
    private Scheduler defaultSchedulers;
    public BaseService (){
        defaultSchedulers = Schedulers.io();
    }
    /**
     * requestType tells the receiver which call answered, since one object may serve several
     * calls; the receiver must cast result according to that code.
     */
    public interface FirebaseCallbackResult{
        void onResult(int requestType, Object result);
        void onError(ErrorController.ErrorType errorType);
    }

    protected <T> Observable<T> makeAsync( Observable<T> observable){
        return observable.subscribeOn(defaultSchedulers)
                .observeOn(AndroidSchedulers.mainThread());
    }

    protected <T, R> Observable<R> makeAsync( Observable<T> observable1,
                                             Observable<R> observable2){
        // zip waits until each source has emitted, pairs emissions by position and keeps only the
        // second's value. If the first source completes without emitting, nothing is emitted; for
        // sources emitting (a, b) and (x), the output is x only.
        return Observable.zip(observable1, observable2, (success1, success2 ) -> success2)
                .subscribeOn(defaultSchedulers)
                .observeOn(AndroidSchedulers.mainThread());
    }

    protected <T, R,E> Observable<E> makeAsync( Observable<T> observable1,
                                              Observable<R> observable2,
                                                Observable<E> observable3){
        return Observable.zip(observable1, observable2, observable3, (success1, success2, success3 ) -> success3)
                .subscribeOn(defaultSchedulers)
                .observeOn(AndroidSchedulers.mainThread());
    }

    protected <T, R,E, I> Observable<I> makeAsync( Observable<T> observable1,
                                                Observable<R> observable2,
                                                   Observable<E> observable3,
                                                     Observable<I> observable4){
        return Observable.zip(observable1, observable2, observable3, observable4, (success1, success2, success3, success4) -> success4)
                .subscribeOn(defaultSchedulers)
                .observeOn(AndroidSchedulers.mainThread());
    }

    protected <T, R,E, I, P> Observable<P> makeAsync( Observable<T> observable1,
                                                   Observable<R> observable2,
                                                   Observable<E> observable3,
                                                   Observable<I> observable4,
                                                      Observable<P> observable5){
        return Observable.zip(observable1, observable2, observable3, observable4, observable5, (success1, success2, success3, success4, success5) -> success5)
                .subscribeOn(defaultSchedulers)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
