package com.lornedor.lornedor.service.data;

/**
 * Classe usada para conversão da resposta JSON após a requisição da API de resgate de prêmios
 */
public class PrizeRedeemResponse extends OkResponse {

}
