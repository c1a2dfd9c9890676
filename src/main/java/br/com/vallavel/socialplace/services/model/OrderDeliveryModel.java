/*
 * Turns the user's current cart into the order sent to the server. createOrderDelivery reads the
 * app-wide delivery held by SocialPlaceApp and maps its chosen case to an order type. It copies
 * the promo guide id and, for delivery or booking, the saved address id. It then splits the
 * ordered items into two lists: pizzas, added unchanged, and products, rebuilt as
 * ProductsDeliveryModel entries. The class only has setters, and createOrderDelivery leaves
 * comanda, address, observacao, the scheduling date and id and pickupplace unset, so a caller must
 * set these itself.
 */
package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapioBase;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The order sent to the server, to validate the cart or to place it: place, order type
 * (delivery_type 1 delivery/scheduling, 2 comanda), products, pizzas, address, notes, coupon and
 * the chosen scheduling slot.
 */
public class OrderDeliveryModel implements Serializable {

    private String restaurant_id;
    /**
     * Holds 2 for comanda and 1 for any other chosen case; it stays 0 when there is no cart.
     */
    private int delivery_type;
    private String comanda;
    private List<ProductsDeliveryModel> products;
    private List<PizzaModel.PizzaModel_> pizzas;
    private String address;
    private String address_id;
    private List<DeliveryModel.ObservacaoModel> observacao;
    private String promoguide_id;
    private String cupom;
    private String deliveryagenda_date;
    private String deliveryagenda_id;
    private String pickupplace;

    /**
     * One cart product as the order sends it: product id, quantity, chosen extra ids and combos.
     */
    public static class ProductsDeliveryModel implements Serializable {

        private String product_id;
        private int quantity;
        private List<String> additionals;
        private boolean promoguide;
        private List<ComboModel> combo;

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setAdditionals(List<String> additionals) {
            this.additionals = additionals;
        }

        public void setPromoguide(boolean promoguide) {
            this.promoguide = promoguide;
        }

        public void setCombo(List<ComboModel> combo) {
            this.combo = combo;
        }
    }

    /**
     * The current cart (SocialPlaceApp's delivery) as an order for the given place, with the
     * given coupon code (null or "" for none).
     */
    public static OrderDeliveryModel createOrderDelivery(PlaceModel place, String cupom) {
        OrderDeliveryModel order = new OrderDeliveryModel();
        // May be null; the order then keeps empty product and pizza lists, delivery_type 0 and no
        // promo guide or address id.
        DeliveryModel delivery = SocialPlaceApp.getGlobalContext().getDeliveryUser();

        // Without a place, restaurant_id stays null.
        if (place != null) {
            order.setRestaurant_id(place.get_id());
        }
        // The coupon is stored as given, with no check for null or empty.
        order.setCupom(cupom);

        List<ProductsDeliveryModel> products = new ArrayList<>();
        List<PizzaModel.PizzaModel_> pizzas = new ArrayList<>();
        if (delivery != null) {
            // Only CASE_COMANDA gives 2; CASE_DELIVERY, CASE_BOOKING and any other case give 1.
            order.setDelivery_type(delivery.getCurrentChoose() == FragmentPlaceCardapioBase.CASE_COMANDA ? 2 : 1);
            order.setPromoguide_id(delivery.getPromoguide_id());
            // A comanda order never gets an address id, and neither does a delivery or booking
            // order with no user address.
            if ((delivery.getCurrentChoose() == FragmentPlaceCardapioBase.CASE_DELIVERY || delivery.getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING) && delivery.getUserAddress() != null) {
                order.setAddress_id(delivery.getUserAddress().getAddress_id());
            }

            for (TableOrderedModel item : delivery.getListOrder()) {
                // A pizza item goes into the pizzas list as its own object and skips the product
                // mapping below, so no ProductsDeliveryModel is built for it.
                if (item.getPizzaModel_() != null) {
                    pizzas.add(item.getPizzaModel_());
                    continue;
                }
                ProductsDeliveryModel product = new ProductsDeliveryModel();
                // The item's order_id is what the server gets as the product id.
                product.setProduct_id(item.getOrder_id());
                product.setQuantity(item.getQuantity());
                // Always a non-null list, empty when the item has no extras or none is checked;
                // for example, three extras with two checked send two ids.
                List<String> additionals = new ArrayList<>();
                if (item.getAdditionals() != null) {
                    for (AdditionalModel additional : item.getAdditionals()) {
                        if (additional.isCheck()) additionals.add(additional.get_id());
                    }
                }
                product.setAdditionals(additionals);
                product.setPromoguide(item.isPromotion_item());
                // The combo is passed on as the item returns it, null included.
                product.setCombo(item.getCombo());
                products.add(product);
            }
        }
        // Both lists are always set, even when there is no cart, so the server never gets null for
        // products or pizzas.
        order.setProducts(products);
        order.setPizzas(pizzas);
        return order;
    }

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    public void setDelivery_type(int delivery_type) {
        this.delivery_type = delivery_type;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

    public void setProducts(List<ProductsDeliveryModel> products) {
        this.products = products;
    }

    public void setPizzas(List<PizzaModel.PizzaModel_> pizzas) {
        this.pizzas = pizzas;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public void setObservacao(List<DeliveryModel.ObservacaoModel> observacao) {
        this.observacao = observacao;
    }

    public void setPromoguide_id(String promoguide_id) {
        this.promoguide_id = promoguide_id;
    }

    public void setCupom(String cupom) {
        this.cupom = cupom;
    }

    public void setDeliveryagenda_date(String deliveryagenda_date) {
        this.deliveryagenda_date = deliveryagenda_date;
    }

    public void setDeliveryagenda_id(String deliveryagenda_id) {
        this.deliveryagenda_id = deliveryagenda_id;
    }

    public void setPickupplace(String pickupplace) {
        this.pickupplace = pickupplace;
    }
}
