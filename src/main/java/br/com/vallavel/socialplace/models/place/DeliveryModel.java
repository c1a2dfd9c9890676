package br.com.vallavel.socialplace.models.place;

import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.model.CouponModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's current cart and order: the place, the chosen order type (currentChoose: 2 delivery,
 * 3 scheduling, 4 comanda), the items, address, coupon, note and, once sent, the order ids.
 */
public class DeliveryModel implements Serializable {

    private int currentChoose;
    private boolean requested;
    private String orderId;
    private int pedidoId;
    private PlaceModel placeModel;
    private List<TableOrderedModel> listOrder;
    private UserAddress userAddress;
    private CouponModel couponModel;
    private boolean cupomAplicado;
    private String promoguide_id;
    private ObservacaoModel observacao;

    /**
     * The note the user writes for the order.
     */
    public static class ObservacaoModel implements Serializable {

        private String autor;
        private String observacao;

        public void setAutor(String autor) {
            this.autor = autor;
        }

        public String getObservacao() {
            return observacao;
        }

        public void setObservacao(String observacao) {
            this.observacao = observacao;
        }
    }

    /**
     * Puts the entry back in the cart: it replaces the same entry if the cart holds it, else it is
     * appended. Plain items are also matched by order id and promotion flag; combo entries only
     * as the same object, since one product can sit in the cart as several combos.
     */
    public void addOrUpdateItem(TableOrderedModel item) {
        int index = indexOf(item);
        if (index >= 0) {
            getListOrder().set(index, item);
        } else {
            getListOrder().add(item);
        }
    }

    /**
     * Removes the entry when its quantity reached zero, else stores its new quantity.
     */
    public void removeOrUpdateItem(TableOrderedModel item) {
        int index = indexOf(item);
        if (item.getQuantity() <= 0) {
            if (index >= 0) getListOrder().remove(index);
        } else if (index >= 0) {
            getListOrder().set(index, item);
        }
    }

    /**
     * Removes the entry at index; an index outside the list changes nothing.
     */
    public void removeItemAt(int index) {
        List<TableOrderedModel> list = getListOrder();
        if (index >= 0 && index < list.size()) {
            list.remove(index);
        }
    }

    private int indexOf(TableOrderedModel item) {
        List<TableOrderedModel> list = getListOrder();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) return i;
        }
        if (item.getOrder_id() == null || (item.getCombo() != null && !item.getCombo().isEmpty())) return -1;
        for (int i = 0; i < list.size(); i++) {
            TableOrderedModel other = list.get(i);
            if (item.getOrder_id().equalsIgnoreCase(other.getOrder_id())
                    && item.isPromotion_item() == other.isPromotion_item()
                    && (other.getCombo() == null || other.getCombo().isEmpty())) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentChoose() {
        return currentChoose;
    }

    public void setCurrentChoose(int currentChoose) {
        this.currentChoose = currentChoose;
    }

    public boolean isRequested() {
        return requested;
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPedidoId() {
        return pedidoId;
    }

    public void setPedidoId(int pedidoId) {
        this.pedidoId = pedidoId;
    }

    public PlaceModel getPlaceModel() {
        return placeModel;
    }

    public void setPlaceModel(PlaceModel placeModel) {
        this.placeModel = placeModel;
    }

    /**
     * Never null: a missing list is replaced by a new empty one, which is then stored.
     */
    public List<TableOrderedModel> getListOrder() {
        if (listOrder == null) {
            listOrder = new ArrayList<>();
        }
        return listOrder;
    }

    public void setListOrder(List<TableOrderedModel> listOrder) {
        this.listOrder = listOrder;
    }

    public UserAddress getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(UserAddress userAddress) {
        this.userAddress = userAddress;
    }

    public CouponModel getCouponModel() {
        return couponModel;
    }

    public void setCouponModel(CouponModel couponModel) {
        this.couponModel = couponModel;
    }

    public void setCupomAplicado(boolean cupomAplicado) {
        this.cupomAplicado = cupomAplicado;
    }

    public String getPromoguide_id() {
        return promoguide_id;
    }

    public void setPromoguide_id(String promoguide_id) {
        this.promoguide_id = promoguide_id;
    }

    public ObservacaoModel getObservacao() {
        return observacao;
    }

    public void setObservacao(ObservacaoModel observacao) {
        this.observacao = observacao;
    }
}
