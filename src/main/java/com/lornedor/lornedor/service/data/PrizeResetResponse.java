package com.lornedor.lornedor.service.data;

/**
 * Classe usada para conversão da resposta JSON após a requisição da API de reset de prêmio
 */
public class PrizeResetResponse extends OkResponse {

}
