/*
 * Adapts ItemRepository's Observables to the callback style. Each call is made asynchronous with
 * makeAsync, and its result goes to a FirebaseCallbackResult tagged with an ItemRequestType code,
 * with errors sent as GENERIC_ERROR. Overloads without a callback subscribe and ignore the
 * outcome.
 */
package com.meltenia.mycampervan.service;

import com.meltenia.mycampervan.common.ErrorController;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.Item;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.repository.ItemRepository;

import java.util.List;

public class ItemService extends BaseService{
    private ItemRepository itemRepository;

    public ItemService() {
        itemRepository = Get.itemRepository();
    }

    public void addItem(Item item){
        // No error handler is given, so a failure is not reported to any caller.
        makeAsync(itemRepository.addItem(item)).subscribe();
    }

    public void addItem (Item item, BaseService.FirebaseCallbackResult firebaseCallbackResult){

        makeAsync(itemRepository.addItem(item)).subscribe(itemResult ->{
            // Both branches pass the item on, so the receiver must itself check equalsErrorItem.
            if (itemResult.equalsErrorItem()){
                firebaseCallbackResult.onResult(ItemRequestType.REQUEST_ADD_ITEM.getRequestType(), itemResult);
            }else{
                firebaseCallbackResult.onResult(ItemRequestType.REQUEST_ADD_ITEM.getRequestType(), itemResult);
            }
        }, e-> firebaseCallbackResult.onError(ErrorController.ErrorType.GENERIC_ERROR));
    }

    public void getItemsByListType(User user, String listType, BaseService.FirebaseCallbackResult firebaseCallbackResult){

        makeAsync(itemRepository.getItemsByListType(user.getId(), listType)).subscribe(itemsList ->{
            firebaseCallbackResult.onResult(ItemRequestType.REQUEST_GET_ITEMS.getRequestType(), itemsList);
        }, e -> firebaseCallbackResult.onError(ErrorController.ErrorType.GENERIC_ERROR));
    }

    public void getAllItemsByUser(User user, BaseService.FirebaseCallbackResult firebaseCallbackResult){

        // Answers with REQUEST_GET_ALL_ITEMS, which BackupService checks before building a backup.
        makeAsync(itemRepository.getAllItemsByUser(user.getId())).subscribe( items -> {
            firebaseCallbackResult.onResult(ItemRequestType.REQUEST_GET_ALL_ITEMS.getRequestType(), items);
        }, e -> firebaseCallbackResult.onError(ErrorController.ErrorType.GENERIC_ERROR));
    }

    public void updateItem(Item item){
        makeAsync(itemRepository.updateItem(item)).subscribe();
    }

    public void restoreBackup(User user, List<Item> list, BaseService.FirebaseCallbackResult firebaseCallbackResult ){
        // The repository emits a boolean for the replacement of the user's items; false is turned
        // into onError, so a receiver can treat any onResult here as success.
        makeAsync(itemRepository.restoreBackup(user, list)).subscribe( okDelete ->{
            if (okDelete){
                firebaseCallbackResult.onResult(ItemRequestType.REQUEST_UPDATE_ITEMS.getRequestType(), okDelete);
            }else{
                firebaseCallbackResult.onError(ErrorController.ErrorType.GENERIC_ERROR);
            }

        }, error -> firebaseCallbackResult.onError(ErrorController.ErrorType.GENERIC_ERROR));
    }


    public void deleteItem(Item item){
        makeAsync(itemRepository.deleteItem(item)).subscribe();
    }

    public void deleteItem(Item item, BaseService.FirebaseCallbackResult firebaseCallbackResult){
        makeAsync(itemRepository.deleteItem(item)).subscribe(itemResult ->{
            firebaseCallbackResult.onResult(ItemRequestType.REQUEST_DELETE_ITEM.getRequestType(), itemResult);
        }, e -> firebaseCallbackResult.onError(ErrorController.ErrorType.GENERIC_ERROR));
    }

    /**
     * Codes 400 to 404 do not overlap the user codes (100–103) or the login code (1000), so one
     * receiver can tell the services' answers apart.
     */
    public enum ItemRequestType {
        REQUEST_ADD_ITEM(400),
        REQUEST_GET_ITEMS(401),
        REQUEST_DELETE_ITEM(402),
        REQUEST_GET_ALL_ITEMS(403),
        REQUEST_UPDATE_ITEMS(404);

        private int requestType;

        ItemRequestType(int requestType){
            this.requestType = requestType;
        }

        public int getRequestType() {
            return requestType;
        }
    }
}
